/*
 * Feeds deep links and web addresses to ULinkEntity.parseUri and checks which listener callback
 * fires and with what value. The parse helper turns that callback into a short "kind:value"
 * string, so each assertion covers both the branch taken and the extracted id, alias, search text
 * or address.
 */
package ru.galtavan.mobapp.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ULinkEntityTest {

    /** Records the one call as "kind:value". */
    private static String parse(String uri) {
        final StringBuilder result = new StringBuilder();
        ULinkEntity.parseUri(uri, new ULinkEntity.ULinkParserResultListener() {
            @Override
            public void processItemEntity(Item item) {
                result.append("item:").append(item.getId());
            }

            @Override
            public void processCatalogEntity(Category category) {
                // A category with an alias is shown by its alias, otherwise by its id, so one
                // assertion style fits both numeric and named catalog links.
                result.append("catalog:").append(category.getAlias() != null ? category.getAlias() : category.getId());
            }

            @Override
            public void processActionEntity(String alias) {
                result.append("action:").append(alias);
            }

            @Override
            public void processSearchEntity(String searchString) {
                result.append("search:").append(searchString);
            }

            @Override
            public void processHttpLinkEntity(String uriString) {
                result.append("http:").append(uriString);
            }

            @Override
            public void processUnknownEntity(String uriString) {
                result.append("unknown:").append(uriString);
            }
        });
        // An empty result means no callback ran, so a link that reaches none of them fails its
        // assertion; two calls would run together in one string.
        return result.toString();
    }

    @Test
    public void itemLinks() {
        assertEquals("item:289405", parse("file:///goods/289405/bottom_eyemark_price"));
        assertEquals("item:188885", parse("http://www.shop.example/goods/188885/"));
        assertEquals("item:42", parse("galtavan://good?id=42"));
    }

    @Test
    public void catalogLinks() {
        // Query parameters after the id or alias are not part of the result.
        assertEquals("catalog:17576", parse("http://www.shop.example/catalog/17576?r=1"));
        assertEquals("catalog:7", parse("galtavan://category?id=7&r=1"));
        assertEquals("catalog:abrazivy", parse("http://www.shop.example/catalog/abrazivy/?sort=price.asc"));
    }

    @Test
    public void actionSearchAndOtherLinks() {
        assertEquals("action:summer_sale", parse("http://www.shop.example/info/special_offers/summer_sale/?tag=1"));
        // The string parameter is URL-decoded, with + read as a space.
        assertEquals("search:дрель bosch", parse("http://www.shop.example/search/?string=%D0%B4%D1%80%D0%B5%D0%BB%D1%8C+bosch&r=1"));
        assertEquals("http:https://example.org/page", parse("https://example.org/page"));
        assertEquals("unknown:mailto:shop@example.org", parse("mailto:shop@example.org"));
        // A null link still reaches processUnknownEntity, and appending the null string gives
        // "null".
        assertEquals("unknown:null", parse(null));
        // An id beyond the int range is not reported as an item.
        assertEquals("unknown:galtavan://good?id=99999999999", parse("galtavan://good?id=99999999999"));
    }
}
