/*
 * Feeds app-scheme links to ExternalLinkParser.getFragment and checks which screen fragment each
 * yields and with which arguments. Links that are malformed, lack a required parameter or name an
 * unsupported host give null.
 */
package ru.galtavan.mobapp.util;

import android.app.Application;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.SpecialOfferListFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A plain Application is enough because the parser only needs a Context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalLinkParserTest {

    /**
     * A new parser per call, so no state carries from one link to the next.
     */
    private static Fragment parse(String link) {
        return new ExternalLinkParser().getFragment(RuntimeEnvironment.getApplication(), link);
    }

    @Test
    public void eachLinkShapeOpensItsScreen() {
        Fragment item = parse("galtavan://good?id=2104");
        assertTrue(item instanceof ItemFragment);
        // The good link's id arrives as an int under item_id.
        assertEquals(2104, item.getArguments().getInt("item_id"));

        Fragment category = parse("galtavan://category?id=110");
        assertTrue(category instanceof Level3Fragment);
        // The category id is wrapped in a CatalogIdentifier under Level3Fragment's key and not
        // flagged as a discount.
        CatalogIdentifier id = category.getArguments().getParcelable(Level3Fragment.CATALOG_IDENTIFIER_KEY);
        assertEquals(110, id.getId());
        assertFalse(id.isDiscount());

        assertTrue(parse("galtavan://specialOffers") instanceof SpecialOfferListFragment);
        // The main link yields null, like an unknown one.
        assertNull(parse("galtavan://main"));

        Fragment search = parse("galtavan://search?query=%D0%B4%D1%80%D0%B5%D0%BB%D1%8C&category=300");
        assertTrue(search instanceof SearchResultsFragment);
        // The query is decoded before it becomes the action bar title, and the category becomes an
        // int category_id.
        assertEquals("дрель", search.getArguments().getString("__action_bar_title"));
        assertEquals(300, search.getArguments().getInt("category_id"));

        Fragment anyCategory = parse("galtavan://search?query=kettle&category=all");
        assertTrue(anyCategory instanceof SearchResultsFragment);
        // category=all sets no category_id at all.
        assertFalse(anyCategory.getArguments().containsKey("category_id"));
    }

    @Test
    public void incompleteOrUnknownLinksOpenNothing() {
        assertNull(parse(null));
        // The scheme alone has no host.
        assertNull(parse("galtavan:"));
        assertNull(parse("galtavan://good"));
        // A non-numeric id gives null, as does an empty one below.
        assertNull(parse("galtavan://good?id=abc"));
        assertNull(parse("galtavan://category?id="));
        // A search without a query opens nothing, even with a category.
        assertNull(parse("galtavan://search?category=300"));
        assertNull(parse("galtavan://orders?id=1"));
        // the basket link needs MainActivity's basket
        assertNull(parse("galtavan://basket"));
    }
}
