/*
 * Maps app deep links to the fragment to open. getFragment parses the link as a Uri and switches
 * on its authority (good, category, specialOffers, basket, main or search), reading ids and search
 * text from query parameters, and any exception gives null. LinkMatcher subclasses form a second,
 * regex-based route for item and category links, each turning a matching link into a fragment or
 * giving null, and the constructor puts one of each in mLinkMatchers.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.SpecialOfferListFragment;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;

public class ExternalLinkParser {
    private List<LinkMatcher> mLinkMatchers = new ArrayList<>();

    public ExternalLinkParser(){
        mLinkMatchers.add(new ItemMatcher());
        mLinkMatchers.add(new CatalogTierMatcher());
    }

    public Fragment getFragment(Context context, String link) {
        Fragment fragment = null;
        if (link != null) {
            try {
                Uri uri = Uri.parse(link);
                Fragment toBeCached = null;
                // A link with no authority makes getAuthority return null, and switching on null
                // throws NullPointerException, which the catch below turns into a null result. An
                // authority that matches no case also leaves the result null.
                switch (uri.getAuthority()) {
                    case "good":
                        // A missing or non-numeric id makes parseInt throw, so the whole call
                        // returns null, and "...://good?id=42" opens item 42.
                        toBeCached = ItemFragment.newInstance(Integer.parseInt(Uri.parse(link).getQueryParameter("id")));
                        break;
                    case "category":
                        int categoryId = Integer.parseInt(Uri.parse(link).getQueryParameter("id"));
                        CatalogIdentifier catalogIdentifier = new CatalogIdentifier.Builder().setCategoryId(categoryId).build();
                        toBeCached = Level3Fragment.newInstance(catalogIdentifier);
                        break;

                    case "specialOffers":
                        toBeCached = SpecialOfferListFragment.getInstance(context.getString(R.string.special_offers));
                        break;

                    case "basket":
                        // A context that is not a MainActivity throws ClassCastException, which
                        // gives null. An empty basket gives null too, the same as "main".
                        if (!((MainActivity) context).getGlobals().getBasket().isEmpty()) {
                            toBeCached = BasketListFragment.getInstance(context.getString(R.string.basket));
                        }
                        break;

                    case "main":
                        break;

                    case "search":
                        String searchQuery = Uri.parse(link).getQueryParameter("query");
                        if (searchQuery != null && !searchQuery.isEmpty()) {
                            // A category that does not parse falls back to a search without a
                            // category rather than failing the link, so query=x&category=abc
                            // searches everywhere. A missing or empty query gives null.
                            if (Uri.parse(link).getQueryParameter("category") != null) {
                                try {
                                    int category = Integer.parseInt(Uri.parse(link).getQueryParameter("category"));
                                    toBeCached = SearchResultsFragment.getInstance(searchQuery, category, false);
                                } catch (Exception e) {
                                    toBeCached = SearchResultsFragment.getInstance(searchQuery, false);
                                }
                            } else {
                                toBeCached = SearchResultsFragment.getInstance(searchQuery, false);
                            }
                        }
                        break;
                }
                // Set only after the switch completes, so a throw inside it leaves fragment null.
                fragment = toBeCached;
            } catch (Exception ex) {
                //ссылка невалидная или какие либо спецсимволы
            }
        }
        return fragment;
    }


    public static abstract class LinkMatcher {
        public abstract String getRegexp();

        public abstract Fragment makeFragment(Matcher matcher);

        /**
         * find() looks for the pattern anywhere in the link, not across the whole string.
         */
        public Fragment match(String link) {
            // returns null if pattern is not matches and fragment if pattern is proper
            Matcher m = getMatcher(link);
            if (m.find()) {
                return makeFragment(m);
            } else {
                return null;
            }
        }

        public Matcher getMatcher(String link) {
            // The pattern is compiled again on every call.
            return Pattern.compile(getRegexp()).matcher(link);
        }
    }

    public static class ItemMatcher extends LinkMatcher {
        /**
         * The $ makes the digits end the link, so "...good?id=42" matches and "...good?id=42&r=1"
         * does not.
         */
        public static final String REGEXP = ".*?good\\?id=(\\d+)$";

        @Override
        public String getRegexp() {
            return REGEXP;
        }

        @Override
        public Fragment makeFragment(Matcher matcher) {
            Item item = new Item();
            // Group 1 holds only digits, but a number beyond the int range still makes
            // Integer.valueOf throw.
            item.setId(Integer.valueOf(matcher.group(1)));
            return ItemFragment.newInstance(item, true, false);
        }
    }

    public static class CatalogTierMatcher extends LinkMatcher {
        /**
         * This pattern has no end anchor, so parameters may follow the id. The greedy \d+ takes
         * all the digits, so "category?id=17576&r=1" gives 17576.
         */
        public static final String REGEXP = ".*?category\\?id=(\\d+).*?";
        @Override
        public String getRegexp() {
            return REGEXP;
        }

        @Override
        public Fragment makeFragment(Matcher matcher) {
            CatalogIdentifier catalogIdentifier = new CatalogIdentifier.Builder()
                    .setCategoryId(Integer.parseInt(matcher.group(1))).setIsDiscount(false).build();
            return Level3Fragment.newInstance(catalogIdentifier);
        }
    }

}
