package ru.galtavan.mobapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;

/**
 * Parses an in-app link (a banner URL or a link in an HTML text) into what it points at and hands
 * that to the listener. The link shapes are those of ExternalLinkParser's matchers and of
 * BannerUrlsMatcher, tried in this order:
 * <ol>
 * <li>"…good?id=N" (app scheme) and "file:///goods/N/…": an item;</li>
 * <li>"…category?id=N" (app scheme): a catalog category by id;</li>
 * <li>"…/special_offers/ALIAS/…": an action (special offer) by alias;</li>
 * <li>"…good…/N": an item on the shop's site;</li>
 * <li>"…catalog/N": a catalog category by id, "…/catalog/ALIAS?…": one by alias;</li>
 * <li>"…search/?string=Q": a search for the decoded Q;</li>
 * <li>any other http(s) URL: a web page;</li>
 * <li>anything else (also null or blank): unknown.</li>
 * </ol>
 * Actions come before the site's item shape, so an alias holding digits after "good" is not read
 * as an item id.
 */
public class ULinkEntity {

    public interface ULinkParserResultListener {
        void processItemEntity(Item item);

        void processCatalogEntity(Category category);

        void processActionEntity(String alias);

        void processSearchEntity(String searchString);

        void processHttpLinkEntity(String uriString);

        void processUnknownEntity(String uriString);
    }

    private static final Pattern APP_ITEM = Pattern.compile(ExternalLinkParser.ItemMatcher.REGEXP);
    private static final Pattern APP_CATEGORY = Pattern.compile(ExternalLinkParser.CatalogTierMatcher.REGEXP);

    /**
     * Calls exactly one method of the listener. An id too large for an int makes the link unknown.
     */
    public static void parseUri(String uri, ULinkParserResultListener listener) {
        if (uri == null || uri.trim().isEmpty()) {
            listener.processUnknownEntity(uri);
            return;
        }
        String url = uri.trim();
        try {
            Integer id;
            if ((id = findId(APP_ITEM.matcher(url))) != null
                    || (id = matchId(BannerUrlsMatcher.matchLocalGoodId(url))) != null) {
                listener.processItemEntity(makeItem(id));
                return;
            }
            if ((id = findId(APP_CATEGORY.matcher(url))) != null) {
                listener.processCatalogEntity(makeCategory(id));
                return;
            }
            Matcher action = BannerUrlsMatcher.matchAction(url);
            if (action.matches()) {
                listener.processActionEntity(action.group(1));
                return;
            }
            if ((id = matchId(BannerUrlsMatcher.matchRemoteGoodId(url))) != null) {
                listener.processItemEntity(makeItem(id));
                return;
            }
            if ((id = matchId(BannerUrlsMatcher.matchCatalog(url))) != null) {
                listener.processCatalogEntity(makeCategory(id));
                return;
            }
            Matcher alias = BannerUrlsMatcher.matchCategoryAlias(url);
            if (alias.matches()) {
                Category category = new Category();
                category.setAlias(stripSlashes(alias.group(1)));
                listener.processCatalogEntity(category);
                return;
            }
            // matchSearch takes any URL holding "search"; only one whose search segment carries the
            // query parameter is a search link.
            String search;
            if (url.matches("(?s).*search/?\\?string=.*")
                    && (search = BannerUrlsMatcher.matchSearch(url)) != null) {
                listener.processSearchEntity(decode(search));
                return;
            }
        } catch (NumberFormatException e) {
            listener.processUnknownEntity(uri);
            return;
        }
        if (BannerUrlsMatcher.matchUrl(url)) {
            listener.processHttpLinkEntity(url);
        } else {
            listener.processUnknownEntity(uri);
        }
    }

    private static Integer findId(Matcher matcher) {
        return matcher.find() ? Integer.valueOf(matcher.group(1)) : null;
    }

    private static Integer matchId(Matcher matcher) {
        return matcher.matches() ? Integer.valueOf(matcher.group(1)) : null;
    }

    private static Item makeItem(int id) {
        Item item = new Item();
        item.setId(id);
        return item;
    }

    private static Category makeCategory(int id) {
        Category category = new Category();
        category.setId(id);
        return category;
    }

    private static String stripSlashes(String alias) {
        return alias.replaceAll("^/+|/+$", "");
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
