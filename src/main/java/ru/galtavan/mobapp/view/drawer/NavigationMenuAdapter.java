/*
 * Drives the navigation drawer list. mMenuContents holds an ordered sequence of view-type
 * constants: getItemViewType returns the constant stored at a row's position, and getView switches
 * on it to inflate and fill that row. The constructor builds the logged-out layout, and updateUser
 * and updateUserContragent insert or remove user-only rows at fixed indices, so they assume the
 * order set by initMenuContents. Row content is read live from the basket, GlobalState, the
 * current user and contractor and the history manager each time a row is drawn, and isEnabled uses
 * the same sources to decide which rows are clickable.
 */
package ru.galtavan.mobapp.view.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;
import ru.galtavan.mobapp.util.ContractorTypeProvider;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

public class NavigationMenuAdapter extends BaseAdapter {
    private static final String TAG = NavigationMenuAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_PROFILE_LABEL = 0;
    public static final int VIEW_TYPE_AUTHORIZATION_LABEL = 1;
    public static final int VIEW_TYPE_CITY = 2;
    public static final int VIEW_TYPE_BASKET_LABEL = 3;
    public static final int VIEW_TYPE_BASKET_VALUE = 4;
    public static final int VIEW_TYPE_PROFILE_VALUE = 5;
    public static final int VIEW_TYPE_XXL_BONUS_VALUE = 6;
    public static final int VIEW_TYPE_BOOKMARKS_VALUE = 7;
    public static final int VIEW_TYPE_MY_ORDERS_VALUE = 8;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN = 9;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_SHOP_ADDRESSES = 10;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_ABOUT_GALTAVAN = 11;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_SERVICES = 12;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_HELP = 13;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_CONTACTS = 14;
    public static final int VIEW_TYPE_COMPARE_VALUE = 15;
    public static final int VIEW_TYPE_MAIN = 16;
    public static final int VIEW_TYPE_ORDER_INFO_REQUEST = 17;
    public static final int VIEW_TYPE_HYSTORY = 20;
    public static final int VIEW_TYPE_FEEDBACK = 21;
    public static final int VIEW_TYPE_ABOUT_GALTAVAN_APP = 19;
    /**
     * 22 covers the constants 0 to 21, so every value getItemViewType returns stays below
     * getViewTypeCount(), as ListView requires.
     */
    public static final int VIEW_TYPE_COUNT = 22;

    /**
     * Ordered row list in which each element is a view-type constant, and a row appears in the
     * drawer only while its constant is here. Every add and remove shifts positions, so later
     * index-based inserts depend on what earlier steps left in the list.
     */
    private final ArrayList<Integer> mMenuContents = new ArrayList<>(VIEW_TYPE_COUNT);


    private final Context mContext;
    private final LayoutInflater mInflater;
    private String mCityLabel;
    private final Basket mBasket;
    private Listener mListener;
    private User mUser;
    private Contractor mContractor;
    private GlobalState mGlobals;

    public NavigationMenuAdapter(Context context, String cityLabel, Basket basket, GlobalState globals) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mCityLabel = cityLabel;
        mBasket = basket;
        mGlobals = globals;

        initMenuContents();
    }

    /**
     * Logged-out layout of 13 rows: main, profile label, login, city, basket label, basket value,
     * bookmarks, order request, history, about label, shop addresses, contacts and about app. The
     * hard-coded indices in updateUser and updateUserContragent are counted against this order.
     */
    private void initMenuContents() {
        mMenuContents.add(VIEW_TYPE_MAIN);
        mMenuContents.add(VIEW_TYPE_PROFILE_LABEL);
        mMenuContents.add(VIEW_TYPE_AUTHORIZATION_LABEL);
        mMenuContents.add(VIEW_TYPE_CITY);
        mMenuContents.add(VIEW_TYPE_BASKET_LABEL);
        mMenuContents.add(VIEW_TYPE_BASKET_VALUE);
        mMenuContents.add(VIEW_TYPE_BOOKMARKS_VALUE);
        mMenuContents.add(VIEW_TYPE_ORDER_INFO_REQUEST);
        mMenuContents.add(VIEW_TYPE_HYSTORY);
        mMenuContents.add(VIEW_TYPE_ABOUT_GALTAVAN);
        mMenuContents.add(VIEW_TYPE_ABOUT_GALTAVAN_SHOP_ADDRESSES);
        mMenuContents.add(VIEW_TYPE_ABOUT_GALTAVAN_CONTACTS);
        mMenuContents.add(VIEW_TYPE_ABOUT_GALTAVAN_APP);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Only stores the label; the city row shows it the next time getView draws that row.
     */
    public void setCityLabel(String cityLabel) {
        mCityLabel = cityLabel;
    }

    /**
     * Replaces the stored user and contractor and rebuilds the user-dependent rows. Both branches
     * first remove those rows, so calling it again with the same state yields the same list.
     */
    public void updateUser(User user, Contractor contractor) {
        mUser = user;
        mContractor = contractor;

        // Logged-in trace from the initial list: PROFILE_VALUE ends at 2, COMPARE and MY_ORDERS
        // follow HISTORY, and for a non-legal person XXL goes to 5, between basket label and
        // basket value, pushing later rows up by one. FEEDBACK then follows the about label,
        // giving 17 rows for a non-legal person and 16 for a legal one.
        if (user != null) {
            mMenuContents.remove((Integer) VIEW_TYPE_PROFILE_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_MY_ORDERS_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_COMPARE_VALUE);
            mMenuContents.remove(((Integer) VIEW_TYPE_FEEDBACK));
            mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
            // Restores the login row if an earlier logged-in call removed it, so inserting at 3
            // places PROFILE_VALUE directly after it. Removing the login row next leaves
            // PROFILE_VALUE at 2, right after the profile label; without this step a second call
            // would insert it after the city row.
            if (!mMenuContents.contains(VIEW_TYPE_AUTHORIZATION_LABEL)) {
                mMenuContents.add(2, VIEW_TYPE_AUTHORIZATION_LABEL);
            }
            mMenuContents.add(3, VIEW_TYPE_PROFILE_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_AUTHORIZATION_LABEL);
            // After the removal above, HISTORY sits at 8. Inserting my orders at 9 and then
            // compare at 9 leaves COMPARE at 9, MY_ORDERS at 10 and ABOUT_GALTAVAN at 11.
            mMenuContents.add(9, VIEW_TYPE_MY_ORDERS_VALUE);
            mMenuContents.add(9, VIEW_TYPE_COMPARE_VALUE);

            // Non-legal persons get the bonus row at index 5 and legal persons get none; removing
            // before adding keeps a single copy.
            if (!mGlobals.getLoyalty().isLegalPerson()) {
                mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
                mMenuContents.add(5, VIEW_TYPE_XXL_BONUS_VALUE);
            } else {
                mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
            }

            // indexOf finds the about label, so FEEDBACK becomes the first entry under it; if the
            // label were absent, indexOf gives -1 and the insert lands at 0.
            int index = mMenuContents.indexOf(VIEW_TYPE_ABOUT_GALTAVAN)+1;
            mMenuContents.add(index, VIEW_TYPE_FEEDBACK);

        } else {
            // Removing the user rows and putting the login row back at 2 returns the list to
            // exactly the order built by initMenuContents.
            mMenuContents.remove((Integer) VIEW_TYPE_PROFILE_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_MY_ORDERS_VALUE);
            mMenuContents.remove((Integer) VIEW_TYPE_COMPARE_VALUE);

            mMenuContents.remove((Integer) VIEW_TYPE_FEEDBACK);

            if (!mMenuContents.contains(VIEW_TYPE_AUTHORIZATION_LABEL)) {
                mMenuContents.add(2, VIEW_TYPE_AUTHORIZATION_LABEL);
            }
        }
    }

    /**
     * Re-applies only the bonus-row rule from updateUser, reading the legal-person flag from
     * GlobalState's loyalty rather than from the passed contractor, then stores the contractor;
     * the other user rows are left as they are.
     */
    public void updateUserContragent(Contractor contractor) {
        if (!mGlobals.getLoyalty().isLegalPerson()) {
            mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
            mMenuContents.add(5, VIEW_TYPE_XXL_BONUS_VALUE);
        } else {
            mMenuContents.remove((Integer) VIEW_TYPE_XXL_BONUS_VALUE);
        }
        mContractor = contractor;
    }

    /**
     * Stores the user without touching mMenuContents; rows change only through updateUser and
     * updateUserContragent.
     */
    public void onUserLogin(User user) {
        mUser = user;
    }

    /**
     * Clears user and contractor but leaves the rows in place; updateUser with a null user is what
     * removes the logged-in rows.
     */
    public void onUserLogout() {
        mUser = null;
        mContractor = null;
    }

    public void onContractorChanged(Contractor newContractor) {
        mContractor = newContractor;
    }

    @Override
    public int getCount() {
        return mMenuContents.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the position boxed as an Integer; rows are told apart through
        // getItemViewType instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Labels are never clickable. Basket, compare and history rows are clickable only while they
     * have something to show, bookmarks also whenever a user is logged in, and every other row
     * always is.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_PROFILE_LABEL:
            case VIEW_TYPE_BASKET_LABEL:
                return false;
            case VIEW_TYPE_BASKET_VALUE:
                return !mBasket.isEmpty();
            case VIEW_TYPE_BOOKMARKS_VALUE:
                return mGlobals.isUserLoggedIn()||(mGlobals.getBookmarks() != null && !mGlobals.getBookmarks().isEmpty());
            case VIEW_TYPE_COMPARE_VALUE:
                return mGlobals.getComparedItems().size() > 0;
            case VIEW_TYPE_HYSTORY:
                return ItemsHistoryManager.getInstance(mContext).getCount() != 0;
            default:
                return true;
        }
    }

    /**
     * convertView is reused as given because ListView hands back only views recycled from the same
     * view type. Every constant placed in mMenuContents has a case here, so the final null return
     * is reached only for a value with no case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int quantity;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_PROFILE_LABEL:
                return getLabelView(convertView, parent, R.string.user_account);
            case VIEW_TYPE_AUTHORIZATION_LABEL:
                final TextView textViewLogin = (TextView) getGenericView(convertView, parent, R.layout.v_left_menu_generic_value);
                textViewLogin.setText(R.string.login_register);
                return textViewLogin;
            case VIEW_TYPE_CITY:
                final TextView textView = (TextView) getGenericView(convertView, parent, R.layout.v_left_menu_generic_value);
                textView.setText(String.format(mContext.getString(R.string.selected_city), mCityLabel));
                return textView;
            case VIEW_TYPE_BASKET_LABEL:
                return getLabelView(convertView, parent, R.string.purchases);
            case VIEW_TYPE_BASKET_VALUE:
                return getBasketItemView(convertView, parent);
            case VIEW_TYPE_PROFILE_VALUE:
                // For a non-legal person each of the three lines reads mUser, so this row needs a
                // user; updateUser adds it only for a non-null one. For a legal person the
                // contractor is used, and with no contractor all three lines stay blank. The
                // middle line shows the user type although its view id names an email.
                convertView = getGenericView(convertView, parent, R.layout.v_left_menu_profile_value);

                final TextView tvUserName = (TextView) convertView.findViewById(R.id.user_name);
                String userName="";
                if(!mGlobals.getLoyalty().isLegalPerson()){
                    userName=mUser.getName();
                }else if(mContractor!=null){
                    userName = mContractor.name;
                }
                tvUserName.setText(userName);

                final TextView tvUserEmail = (TextView) convertView.findViewById(R.id.user_email);
                String user_type="";
                if(!mGlobals.getLoyalty().isLegalPerson()){
                    user_type = mUser.getUserType();
                }else if(mContractor!=null){
                    user_type = User.getReadableUserType(mContractor.getUserType());
                }
                tvUserEmail.setText(user_type);

                final TextView tvUserPrice = (TextView) convertView.findViewById(R.id.user_price);
                String priceCaption = "";
                if(!mGlobals.getLoyalty().isLegalPerson()){
                    // The caption format receives the user's price index and agent id, in that
                    // order.
                    priceCaption = String.format(
                            mContext.getString(R.string.price_user_id),
                            mUser.getUserPriceIndex(),
                            mUser.getAgentId()
                    );
                }else if(mContractor!=null){
                    priceCaption= ContractorTypeProvider.getPriceAndId(mContext, mContractor);
                }
                tvUserPrice.setText(priceCaption);
                return convertView;
            case VIEW_TYPE_XXL_BONUS_VALUE:
                convertView = getGenericView(convertView, parent, R.layout.v_left_menu_bonus_value);
                final TextView tvUserBonus = (TextView) convertView.findViewById(R.id.user_xxl_bonus);
                // Reads the bonus from mUser, formats it as a price and applies the app typeface.
                tvUserBonus.setText(PriceFormatter.getFormattedPrice(mUser.getXxlBonus()));
                FontsUtils.setTypeface((TextView) convertView.findViewById(R.id.user_xxl_bonus));
                return convertView;
            case VIEW_TYPE_BOOKMARKS_VALUE:
                Bookmarks bookmarks = mGlobals.getBookmarks();
                // Null or empty bookmarks count as 0, which getBookmarksView uses to grey the row
                // unless a user is logged in.
                quantity = (bookmarks != null && !bookmarks.isEmpty()) ? mGlobals.getBookmarks().size() : 0 ;

                return getBookmarksView(convertView, parent, quantity, R.string.bookmarks);
            case VIEW_TYPE_MY_ORDERS_VALUE:
                // Shows the ready-order count from mUser; updateUser adds this row only for a
                // non-null user.
                return getMyOrdersView(convertView, parent, mUser.getReadyOrders(), R.string.my_orders);
            case VIEW_TYPE_ABOUT_GALTAVAN:
                return getLabelView(convertView, parent, R.string.about_galtavan);
            case VIEW_TYPE_ABOUT_GALTAVAN_SHOP_ADDRESSES:
                return getTextView(convertView, parent, R.string.shop_addresses);
            case VIEW_TYPE_ABOUT_GALTAVAN_ABOUT_GALTAVAN:
                return getTextView(convertView, parent, R.string.about_galtavan);
            case VIEW_TYPE_ABOUT_GALTAVAN_SERVICES:
                return getTextView(convertView, parent, R.string.services);
            case VIEW_TYPE_ABOUT_GALTAVAN_HELP:
                return getTextView(convertView, parent, R.string.help);
            case VIEW_TYPE_ABOUT_GALTAVAN_CONTACTS:
                return getTextView(convertView, parent, R.string.contacts);
            case VIEW_TYPE_COMPARE_VALUE:
                // A null compare list counts as 0 here.
                quantity = mGlobals.getComparedItems() != null ? mGlobals.getComparedItems().size() : 0;
                return getServiceView(convertView, parent, quantity, R.string.compares);
            case VIEW_TYPE_MAIN:
                final TextView textViewMain = (TextView) getGenericView(convertView, parent, R.layout.v_left_menu_generic_value);
                textViewMain.setText(R.string.main_screen);
                return textViewMain;
            case VIEW_TYPE_ORDER_INFO_REQUEST:
                return getTextView(convertView, parent, R.string.whats_with_my_order);
            case VIEW_TYPE_HYSTORY:
                return getHistoryView(convertView, parent, R.string.items_history);
            case VIEW_TYPE_FEEDBACK:
                return getTextView(convertView, parent, R.string.feedback);
            case VIEW_TYPE_ABOUT_GALTAVAN_APP:
                return getTextView(convertView, parent, R.string.about_app);
        }

        return null;
    }

    /**
     * Greys the title when the history manager reports no items, matching isEnabled, and uses the
     * normal grey otherwise. Both branches set a color because a recycled view keeps whichever
     * color it last had.
     */
    private View getHistoryView(View convertView, ViewGroup parent, int stringResId) {
        View view = getTextView(convertView, parent, stringResId);
        if (ItemsHistoryManager.getInstance(mContext).getCount() == 0) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.inactive_basket_caption));
        }else{
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.navigation_menu_grey));
        }
        return view;
    }

    /**
     * Shared by every plain text row; assumes the root of v_left_menu_generic_value, whether
     * inflated or recycled, is itself a TextView.
     */
    private TextView getTextView(View convertView, ViewGroup parent, int stringResId) {
        final TextView textView = (TextView) getGenericView(convertView, parent, R.layout.v_left_menu_generic_value);
        textView.setText(stringResId);
        return textView;
    }

    /**
     * Count row used for compare. With quantity 0 the title is greyed and the count hidden, though
     * its text is still set to "0"; with 3 the title is normal grey and "3" is shown. The holder
     * is built only on first inflate and read back from the tag on reuse.
     */
    private View getServiceView(View convertView, ViewGroup parent, int quantity, int stringResId) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_left_menu_quantity_value, parent, false);
            Level3Adapter.CategoryHolder holder = new Level3Adapter.CategoryHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.count = (TextView) convertView.findViewById(R.id.category_count);
            convertView.setTag(holder);
        }

        Level3Adapter.CategoryHolder bookmarksHolder = (Level3Adapter.CategoryHolder) convertView.getTag();
        if(quantity > 0) {
            bookmarksHolder.count.setVisibility(View.VISIBLE);
            bookmarksHolder.title.setTextColor(mContext.getResources().getColor(R.color.navigation_menu_grey));
        }else {
            bookmarksHolder.title.setTextColor(mContext.getResources().getColor(R.color.inactive_basket_caption));
            bookmarksHolder.count.setVisibility(View.INVISIBLE);
        }
        bookmarksHolder.title.setText(stringResId);
        bookmarksHolder.count.setText(String.valueOf(quantity));
        return convertView;
    }

    /**
     * Same as getServiceView except the row also stays active for a logged-in user, who sees a
     * visible "0" when there are no bookmarks.
     */
    private View getBookmarksView(View convertView, ViewGroup parent, int quantity, int stringResId) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_left_menu_quantity_value, parent, false);
            Level3Adapter.CategoryHolder holder = new Level3Adapter.CategoryHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.count = (TextView) convertView.findViewById(R.id.category_count);
            convertView.setTag(holder);
        }

        Level3Adapter.CategoryHolder bookmarksHolder = (Level3Adapter.CategoryHolder) convertView.getTag();
        if(quantity > 0||mGlobals.isUserLoggedIn()) {
            bookmarksHolder.count.setVisibility(View.VISIBLE);
            bookmarksHolder.title.setTextColor(mContext.getResources().getColor(R.color.navigation_menu_grey));
        }else {
            bookmarksHolder.title.setTextColor(mContext.getResources().getColor(R.color.inactive_basket_caption));
            bookmarksHolder.count.setVisibility(View.INVISIBLE);
        }
        bookmarksHolder.title.setText(stringResId);
        bookmarksHolder.count.setText(String.valueOf(quantity));
        return convertView;
    }

    /**
     * Unlike the other count rows, the title color is never changed, and at zero the count is
     * hidden without updating its text, so a recycled view keeps its previous number underneath.
     */
    private View getMyOrdersView(View convertView, ViewGroup parent, int quantity, int stringResId) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_left_menu_quantity_value, parent, false);
            Level3Adapter.CategoryHolder holder = new Level3Adapter.CategoryHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.count = (TextView) convertView.findViewById(R.id.category_count);
            convertView.setTag(holder);
        }

        Level3Adapter.CategoryHolder myOdersHolder = (Level3Adapter.CategoryHolder) convertView.getTag();
        myOdersHolder.title.setText(stringResId);
        if (quantity == 0) {
            myOdersHolder.count.setVisibility(View.INVISIBLE);
        } else {
            myOdersHolder.count.setVisibility(View.VISIBLE);
            myOdersHolder.count.setText(String.valueOf(quantity));
        }
        return convertView;
    }

    /**
     * Chooses the filled or empty basket state by the size of the item list. When filled, it shows
     * the total amount with the plural noun form for that number and the total price computed with
     * the loyalty order flag. When empty, it shows the disabled icon and the empty caption and
     * hides the sum with GONE so it takes no space.
     */
    private View getBasketItemView(View convertView, ViewGroup parent) {
        BasketItemHolder basketItemHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_left_menu_basket_item, parent, false);
            basketItemHolder = new BasketItemHolder();
            basketItemHolder.cartIcon = (ImageView) convertView.findViewById(R.id.ic_cart);
            basketItemHolder.itemAmountTextView = (TextView) convertView.findViewById(R.id.item_amount);
            basketItemHolder.totalSumTextView = (TextView) convertView.findViewById(R.id.total_sum);
            convertView.setTag(basketItemHolder);
        } else {
            basketItemHolder = (BasketItemHolder) convertView.getTag();
        }

        if (mBasket.getItems().size() > 0) {
            int itemQuantity = mBasket.getTotalAmount();
            basketItemHolder.cartIcon.setImageResource(R.drawable.ic_icon_buy);
            basketItemHolder.itemAmountTextView.setText(itemQuantity + " " + ConjugationUtils.getPluralForGoods(itemQuantity));
            basketItemHolder.itemAmountTextView.setTextColor(mContext.getResources().getColor(R.color.text_grey));
            basketItemHolder.totalSumTextView.setText(PriceFormatter.getFormattedPrice(mBasket.getTotalPrice(mGlobals.getLoyalty().isUseOrderLoyalty())));
            FontsUtils.setTypeface(basketItemHolder.totalSumTextView);
            basketItemHolder.totalSumTextView.setVisibility(View.VISIBLE);
        } else {
            basketItemHolder.cartIcon.setImageResource(R.drawable.ic_icon_buy_disabled);
            basketItemHolder.itemAmountTextView.setText(R.string.so_far_empty);
            basketItemHolder.itemAmountTextView.setTextColor(mContext.getResources().getColor(R.color.inactive_basket_caption));
            basketItemHolder.totalSumTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored constant is the view type; a position outside the list makes ArrayList.get
        // throw IndexOutOfBoundsException.
        return mMenuContents.get(position);
    }

    /**
     * Section header row; the holder caches the label TextView in the tag so reuse skips
     * findViewById.
     */
    private View getLabelView(View convertView, ViewGroup parent, int stringResId) {
        LabelHolder labelHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_left_menu_generic_label, parent, false);
            labelHolder = new LabelHolder();
            labelHolder.labelTextView = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(labelHolder);
        } else {
            labelHolder = (LabelHolder) convertView.getTag();
        }

        labelHolder.labelTextView.setText(stringResId);

        return convertView;
    }

    /**
     * Inflates the given layout only when nothing is recycled. It does not check that a reused
     * view came from viewId and relies on ListView recycling per view type.
     */
    private View getGenericView(View convertView, ViewGroup parent, int viewId) {
        if (convertView == null) {
            return mInflater.inflate(viewId, parent, false);
        }
        return convertView;
    }


    /**
     * Callback for search queries, stored by setListener.
     */
    public interface Listener {
        void onSearchRequested(String query);
    }

    private static class LabelHolder {
        public TextView labelTextView;
    }

    private static class BasketItemHolder {
        public ImageView cartIcon;
        public TextView itemAmountTextView;
        public TextView totalSumTextView;
    }
}
