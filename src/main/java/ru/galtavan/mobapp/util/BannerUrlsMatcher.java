/*
 * Static helpers that pull ids, aliases, search text and offer tags out of banner URLs with
 * regular expressions. Most return a new Matcher that the caller must run with matches() or find()
 * before reading group(1). matchSearch returns the text itself, and matchUrl only checks the
 * scheme.
 */
package ru.galtavan.mobapp.util;

import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BannerUrlsMatcher {
    /**
     * Например .../info/discount_goods?catalog=17576
     **/
    public static Matcher matchCatalog(String url) {
        // The pattern is compiled again on each call, and "=" or "/" may come before the digits,
        // so ".../catalog/17576" also gives 17576.
        Pattern pattern = Pattern.compile(".*catalog[=/](\\d+)/?.*");
        return pattern.matcher(url);
    }

    /**
     * Например .../info/on_sale/188885
     **/
    public static Matcher matchRemoteGoodId(String url) {
        Pattern pattern = Pattern.compile(".*good.*/(\\d+)/?.*");
        return pattern.matcher(url);
    }

    /**
     * Например file:///goods/289405/bottom_eyemark_price
     **/
    public static Matcher matchLocalGoodId(String url) {
        Pattern pattern = Pattern.compile("file:///goods/(\\d+)/?.*");
        return pattern.matcher(url);
    }

    /**
     * Например .../catalog/17576?r=1
     **/
    public static Matcher matchCategoryId(String url) {
        Pattern pattern = Pattern.compile(".*/catalog/(\\d+)/?.*");
        return pattern.matcher(url);
    }

    /**
     * Например: .../catalog/abrazivy/?sort=price.asc&amp;r=1
     **/
    public static Matcher matchCategoryAlias(String url) {
        // \D+ cannot take digits, so numeric ids are left to matchCategoryId, and a '?' must
        // follow the alias. For ".../catalog/abrazivy/?sort=..." group 1 is "abrazivy/", with the
        // slash.
        Pattern pattern = Pattern.compile(".*/catalog/(\\D+)\\?.*");
        return pattern.matcher(url);
    }

    /**
     * Например: .../search/?string=dsdd
     **/
    @Nullable
    public static String matchSearch(String url) {
        if (url.contains("search")) {
            // If "?string=" is absent, indexOf gives -1 and q becomes 7, so the cut starts at
            // position 7. The text runs to the next '&' or to the end, is not URL-decoded, and
            // ".../search/?string=dsdd&r=1" gives "dsdd".
            int q  = url.indexOf("?string=") + 8;
            int n =  url.indexOf("&", q);
            return url.substring(q, n == -1 ? url.length() : n);
        }
        return null;
    }

    /**
     * Например: .../info/special_offers/sku?tag=...
     **/
    public static Matcher matchAction(String url) {
        // The greedy (.+) runs to the last '/' after special_offers/, and word characters after
        // that slash are an optional group 2.
        Pattern pattern = Pattern.compile(".*/special_offers/(.+)/(\\w+)?.*");
        return pattern.matcher(url);
    }

    public static boolean matchUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
