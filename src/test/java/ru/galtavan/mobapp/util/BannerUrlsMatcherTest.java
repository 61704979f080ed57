/*
 * Checks which banner URLs each BannerUrlsMatcher pattern accepts and what it captures in group 1.
 * The cases cover catalog and numeric category ids, remote and local goods ids, category aliases,
 * special-offer names, the search string and plain web links.
 */
package ru.galtavan.mobapp.util;

import org.junit.Test;

import java.util.regex.Matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BannerUrlsMatcherTest {

    /**
     * Returns group 1 only on a full match and null otherwise; matches() must run before group()
     * may be read.
     */
    private static String id(Matcher matcher) {
        return matcher.matches() ? matcher.group(1) : null;
    }

    @Test
    public void goodsAndCatalogIds() {
        assertEquals("110", id(BannerUrlsMatcher.matchCatalog("http://www.shop.example/catalog/110/")));
        // A query string after the numeric id is allowed and not captured.
        assertEquals("17576", id(BannerUrlsMatcher.matchCategoryId("http://www.shop.example/catalog/17576?r=1")));
        // A non-numeric segment is no category id; the same shape matches as an alias below.
        assertNull(id(BannerUrlsMatcher.matchCategoryId("http://www.shop.example/catalog/abrazivy/")));
        assertEquals("2104", id(BannerUrlsMatcher.matchRemoteGoodId("http://www.shop.example/goods/2104")));
        // A goods segment deeper in the path, with a trailing slash, still yields the id.
        assertEquals("188885", id(BannerUrlsMatcher.matchRemoteGoodId("http://www.shop.example/info/on_sale/goods/188885/")));
        assertNull(id(BannerUrlsMatcher.matchRemoteGoodId("http://www.shop.example/catalog/110/")));
        // The local matcher wants a file URL and accepts text after the id, but rejects the http
        // form of the same goods link.
        assertEquals("289405", id(BannerUrlsMatcher.matchLocalGoodId("file:///goods/289405/bottom_eyemark_price")));
        assertNull(id(BannerUrlsMatcher.matchLocalGoodId("http://www.shop.example/goods/289405")));
    }

    @Test
    public void aliasesSearchAndWebLinks() {
        // The alias capture stops before the query string, even with two parameters.
        Matcher alias = BannerUrlsMatcher.matchCategoryAlias("http://www.shop.example/catalog/abrazivy?sort=price.asc&r=1");
        assertTrue(alias.matches());
        assertEquals("abrazivy", alias.group(1));
        // A numeric segment is not an alias, so ids and aliases never both match.
        assertFalse(BannerUrlsMatcher.matchCategoryAlias("http://www.shop.example/catalog/17576?r=1").matches());

        // The captured name is the segment after special_offers; a further path part is allowed.
        Matcher action = BannerUrlsMatcher.matchAction("http://www.shop.example/special_offers/smart-week/main");
        assertTrue(action.matches());
        assertEquals("smart-week", action.group(1));
        assertFalse(BannerUrlsMatcher.matchAction("http://www.shop.example/special_offers").matches());

        // matchSearch returns the parameter value itself rather than a Matcher, and null when the
        // URL is no search.
        assertEquals("dsdd", BannerUrlsMatcher.matchSearch("http://www.shop.example/search/?string=dsdd&r=1"));
        // The value comes back still percent-encoded.
        assertEquals("%D0%B4", BannerUrlsMatcher.matchSearch("http://www.shop.example/search/?string=%D0%B4"));
        assertNull(BannerUrlsMatcher.matchSearch("http://www.shop.example/catalog/110/"));

        // matchUrl accepts http and https web links but not the app's own scheme.
        assertTrue(BannerUrlsMatcher.matchUrl("https://www.shop.example/"));
        assertTrue(BannerUrlsMatcher.matchUrl("http://www.shop.example/"));
        assertFalse(BannerUrlsMatcher.matchUrl("galtavan://main"));
    }
}
