/*
 * Builds the order confirmation screen from the per-item availability list and the pickup shop
 * passed as arguments, sums the basket cost, and for a logged-in user fetches the XXL bonus
 * balance to prefill a discount field capped at that cost. The confirm button checks the entered
 * discount, hides the content, disables the contractor dropdown and posts the order. The shared
 * listener handler then re-enables the dropdown and, on an accepted order, reports it to Google
 * Analytics, empties the basket and hands off to the host activity. The host must implement
 * Listener, XxlBonusUpdater and Caller. Contractor change callbacks toggle the confirm button and
 * the bonus views.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.ActionBarContractorReferer;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.basket.BasketService;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.PriceFormatter;

public class OrderConfirmFragment extends UDataServiceFragment implements ActionBarContractorReferer {

    private Shop mShop;
    /**
     * Scroll container that is hidden while a server call runs and shown again when it ends;
     * updateBonusPanelVisibility searches for bonus views under it.
     */
    private ScrollView mContent;
    private Listener mListener;
    private XxlBonusUpdater mXxlBonusUpdater;
    private Caller mCaller;
    /**
     * Availability date text computed once in onCreateView and passed to Listener.onOrderFinish
     * after a successful order.
     */
    private String mWhen;

    /**
     * Stores the availability list and shop under the keys onCreateView reads back; the title goes
     * to the base-class setArguments overload, and getTitle later reads it from the arguments.
     */
    public static OrderConfirmFragment getInstance(String title, ArrayList<OrderInfo> availability_list, Shop shop) {
        OrderConfirmFragment fragment = new OrderConfirmFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("availability_list", availability_list);
        args.putParcelable("shop", shop);
        fragment.setArguments(title, args);

        return fragment;
    }

    /**
     * Called after an accepted order once the basket delete has finished or failed, with the shop,
     * the server's Order and the availability date text.
     */
    public interface Listener {
        public void onOrderFinish(Shop shop, Order confirmedOrder, String when);
    }

    /**
     * Receives the bonus balance fetched from the server, so the host can show it outside this
     * fragment.
     */
    public interface XxlBonusUpdater {
        public void updateXxlBonus(int xxlBonus);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three casts share one try, so a host missing any of the interfaces fails at attach
        // with a message that names all of them.
        try {
            mListener = (Listener) activity;
            mXxlBonusUpdater = (XxlBonusUpdater) activity;
            mCaller = (Caller) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OrderConfirmFragment.Listener, Caller, XxlBonusUpdater");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mContent is already set; bonus views show only for a
        // logged-in user whose selected contractor is the user's own.
        updateBonusPanelVisibility(getGlobals().isUserLoggedIn() && getGlobals().getSelectedContractor().isUserContractor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_order_confirm, container, false);

        final ArrayList<OrderInfo> mAvailabilityList = getArguments().getParcelableArrayList("availability_list");
        mShop = getArguments().getParcelable("shop");

        final boolean isUserLoggedIn = getGlobals().isUserLoggedIn();

        final EditText discount = (EditText) layout.findViewById(R.id.discount);

        mContent = (ScrollView) layout.findViewById(R.id.content);

        // For a logged-in user the content stays hidden until the bonus request ends, whether it
        // succeeds or not.
        if (isUserLoggedIn) {
            mContent.setVisibility(View.GONE);
            getServer().getXxlBonus(new ServerResponseHandler(IntegerResponse.class) {
                @Override
                protected void onAnyResult(boolean success, Object data) {
                    mContent.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onSuccess(Object data) {
                    IntegerResponse result = (IntegerResponse) data;
                    Logger.logD("OrderConfirmFragment", "XXL Bonus: " + result.getResult());
                    // Prefills the discount with the smaller of the balance and the basket cost;
                    // for example, a balance of 500 and a cost of 320 gives 320.
                    xxlBonus = result.getResult();
                    discount.setText(String.valueOf(Math.min(xxlBonus, cost)));
                    TextView xxlBonusTextView = (TextView) layout.findViewById(R.id.user_xxl_bonus);
                    xxlBonusTextView.setText(String.format(
                        getString(R.string.discount_postfix),
                        PriceFormatter.getFormattedPriceWithoutSuffix(xxlBonus)
                    ));
                    mXxlBonusUpdater.updateXxlBonus(xxlBonus);
                }
            });
        }

        ((TextView)layout.findViewById(R.id.order_address)).setText(
                "г. " + new CityHelper(
                    getGlobals().getCityList()
                ).findCity(
                    mShop.getCityId()
                ).getName() + " " + mShop.getBasketAddress()
        );
        // One date string is derived from the whole availability list; it is shown here and kept
        // in mWhen for the finish screen.
        mWhen = OrderAvailabilityUtils.getOrderAvailabilityDate(getActivity(), mAvailabilityList);
        ((TextView)layout.findViewById(R.id.order_when)).setText(mWhen);
        ((TextView)layout.findViewById(R.id.phone)).setText(mShop.getPhone());
        layout.findViewById(R.id.call_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaller.openDialDialog(mShop.getPhone());
            }
        });

        // The contractor row appears only when the user has more than one contractor and the
        // selected one has a nonzero id.
        if (getGlobals().getContractorList().size() > 1 && getGlobals().getSelectedContractor().id != 0) {
            layout.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
            ((TextView)layout.findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);
        } else {
            layout.findViewById(R.id.contractor_group).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.order_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopInfoDialogFragment.getInstance(mShop).show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG);
            }
        });

        final LinearLayout xxlBonusPanel = (LinearLayout) layout.findViewById(R.id.xxl_bonus_panel);
        final CheckBox useXxl = (CheckBox) layout.findViewById(R.id.use_xxl);
        // Guests cannot tick the bonus box, so a bonus is never sent for them.
        useXxl.setEnabled(isUserLoggedIn);
        useXxl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                xxlBonusPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Starts with the box unchecked; the listener above fires only if this call actually
        // changes the state.
        useXxl.setChecked(false);

        // Reset before summing because the field outlives the view; each line adds price times
        // cart amount, for example 2 x 150 plus 1 x 99 gives 399.
        cost = 0;
        LinearLayout OrderContent = (LinearLayout) layout.findViewById(R.id.order_items);
        for (OrderInfo itemAvailability : mAvailabilityList) {
            cost += itemAvailability.getPrice() * itemAvailability.getAmountInCart();
            ViewGroup orderItem = (ViewGroup) inflater.inflate(R.layout.order_content_item, OrderContent, false);

            // When stock is short, the line shows how many are available now and how many more
            // come on the availability date, for example 3 in cart with 1 available gives 1 and 2.
            if (itemAvailability.getAvailableAmount() < itemAvailability.getAmountInCart()) {
                TextView availabilityText = (TextView) orderItem.findViewById(R.id.item_availability);
                int available = itemAvailability.getAvailableAmount();
                int in_order = itemAvailability.getAmountInCart() - available;
                availabilityText.setText(
                    Html.fromHtml(String.format(getString(R.string.will_available), available, in_order, itemAvailability.getAvailabilityDateString()))
                );
                availabilityText.setVisibility(View.VISIBLE);
            }
            ((TextView)orderItem.findViewById(R.id.item_title)).setText(itemAvailability.getName());
            ((TextView)orderItem.findViewById(R.id.article)).setText(getString(R.string.art, itemAvailability.getItemId()));
            ((TextView)orderItem.findViewById(R.id.count_and_price)).setText(itemAvailability.getAmountInCart() + " x " +
                    PriceFormatter.getFormattedPrice(itemAvailability.getPrice()));
            OrderContent.addView(orderItem);
        }

        ((TextView)layout.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost), PriceFormatter.getFormattedPrice(cost))));
        // Until the bonus request answers, xxlBonus holds the field's earlier value (zero on a new
        // fragment), and the response handler overwrites this text.
        if (isUserLoggedIn) {
            discount.setText(String.valueOf(Math.min(xxlBonus, cost)));
        }

        final EditText promoCode = (EditText) layout.findViewById(R.id.promocode);

        final EditText phoneForNotifications = (EditText) layout.findViewById(R.id.phone_for_notifications);
        // For a logged-in user the notification phone is prefilled from the user profile, and it
        // can still be edited before confirming.
        if (isUserLoggedIn) {
            phoneForNotifications.setText(getGlobals().getUser().getPhone());
        }

        layout.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int usedXxlBonus;
                // An empty field means no bonus is used; any other text goes through
                // Integer.parseInt.
                if (TextUtils.isEmpty(discount.getText().toString())) {
                    usedXxlBonus = 0;
                } else {
                    usedXxlBonus = Integer.parseInt(discount.getText().toString());
                }

                // An amount above the balance or above the cost is rejected only when the box is
                // ticked; otherwise it does not matter, because 0 is sent below.
                if (usedXxlBonus > xxlBonus || usedXxlBonus > cost) {

                    if (useXxl.isChecked()) {
                        discount.setError(getSherlockActivity().getString(R.string.xxl_error_message));
                        return;
                    }
                }

                // Hides the content and disables the contractor dropdown so the selection cannot
                // change during the request; the listener handler restores both.
                mContent.setVisibility(View.GONE);
                ((MainActivity)getActivity()).getActionBarContractorHelper().setDropdownItemsEnabled(false);

                // The bonus is sent only when the box is ticked and the selected contractor is the
                // user's own, otherwise 0; an empty promo code or phone is sent as null, and the
                // rows come from the global basket.
                getServer().postConfirmOrder(
                        mShop.getId(),
                        (useXxl.isChecked() && getGlobals().getSelectedContractor().isUserContractor()) ? usedXxlBonus : 0,
                        (promoCode.getText().length() != 0) ? promoCode.getText().toString() : null,
                        (phoneForNotifications.getText().length() != 0) ? phoneForNotifications.getText().toString() : null,
                        getGlobals().getBasket().getBasketRows(),
                        listener);

            }

        });

        return layout;
    }

    /**
     * Shared handler for the confirm request: onAnyResult re-enables the dropdown on every
     * outcome, errors bring the content back, a success with a null status shows the server's
     * message, and any other success finishes the order.
     */
    private ServerResponseHandler listener = new ServerResponseHandler(Order.class) {
        @Override
        protected void onAnyResult(boolean success, Object data) {
            super.onAnyResult(success, data);
            ((MainActivity)getActivity()).getActionBarContractorHelper().setDropdownItemsEnabled(true);
        }

        @Override
        protected void onErrorOrWrongData(boolean success, Object data) {
            mContent.setVisibility(View.VISIBLE);
            super.onErrorOrWrongData(success, data);
        }

        // Sends one transaction hit with the order id and price, then one item hit per basket row
        // under the same id, all in rubles with zero tax and shipping.
        private void performGaCommerceRequest(Order order, Collection<BasketRow> basketRows) {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

            easyTracker.send(MapBuilder
                    .createTransaction(order.getId(),    // (String) Transaction ID
                            "Shopsite(Android)",           // (String) Affiliation
                            (double) order.getPrice(),     // (Double) Order revenue
                            0.0,                        // (Double) Tax
                            0.0,                        // (Double) Shipping
                            "RUB")                      // (String) Currency code
                    .build()
            );

            for (BasketRow basketRow : basketRows) {
                easyTracker.send(MapBuilder
                                .createItem(order.getId(),                       // (String) Transaction ID
                                        basketRow.getItem().getName(),             // (String) Product Name
                                        String.valueOf(basketRow.getItem().getId()),// (String) Product SKU
                                        null,                           // (String) Product category
                                        basketRow.getItem().getPrice(),            // (Double) Product price
                                        (long) basketRow.getAmount().intValue(),   // (Long) Product quantity
                                        "RUB")                          // (String) Currency code
                                .build()
                );
            }
        }

        @Override
        protected void onSuccess(Object data) {
            if (data instanceof Order) {
                final Order order = (Order) data;
                // A null status marks a rejected order: the content returns, the server's info
                // message is shown, and the basket is left untouched.
                if (order.getStatus() == null) {
                    mContent.setVisibility(View.VISIBLE);
                    DialogUtils.showStdErrorDialog(getActivity(), getString(R.string.error), order.getOrderInfoMsg());
                } else {
                    BasketService basketService = getGlobals().getActiveBasketService();

                    // Отправить данные по транзакции в Гугл Аналитику
                    performGaCommerceRequest(order, basketService.getBasket().getBasketRows());

                    // Copies the basket's items into a separate list before handing them to
                    // delete.
                    List<Item> itemsToDelete = new ArrayList<Item>();
                    itemsToDelete.addAll(basketService.getBasket().getItems());
                    // onOrderFinish is called on both completion and exception, so the finish
                    // screen follows even when clearing the basket fails.
                    basketService.delete(itemsToDelete, new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onException(Exception e) {
                            mListener.onOrderFinish(mShop, order, mWhen);
                        }

                        @Override
                        public void onComplete(Boolean result) {
                            mListener.onOrderFinish(mShop, order, mWhen);
                        }
                    });
                }
            }

        }
    };

    /**
     * Bonus balance from the server and the basket total, shared by onCreateView, the bonus
     * response handler and the confirm click handler.
     */
    int xxlBonus;
    int cost;

    @Override
    public String getTitle() {
        return getArguments().getString("__action_bar_title");
    }

    @Override
    public void onContractorIsBeingChanged() {
        // getView is null before the view is created or after it is destroyed, so the contractor
        // callbacks then do nothing.
        if (getView() != null) {
            // Confirm stays disabled from onContractorIsBeingChanged until onContractorChanged
            // re-enables it.
            getView().findViewById(R.id.confirm).setEnabled(false);
        }
    }

    @Override
    public void onContractorChanged() {
        if (getView() != null) {
            getView().findViewById(R.id.confirm).setEnabled(true);
            // For another contractor the bonus views hide and the contractor row shows its name;
            // for the user's own contractor the bonus views show and the row hides.
            if (!getGlobals().getSelectedContractor().isUserContractor()) {
                updateBonusPanelVisibility(false);
                getView().findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);
            } else {
                updateBonusPanelVisibility(true);
                getView().findViewById(R.id.contractor_group).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The red line and the views tagged bonus_view follow isVisible, while the bonus panel also
     * needs the checkbox ticked; it uses both mContent and getView, so it works only after
     * onCreateView.
     */
    private void updateBonusPanelVisibility(boolean isVisible) {
        mContent.findViewById(R.id.bonus_red_line).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mContent.findViewById(R.id.xxl_bonus_panel).setVisibility(
            isVisible && ((CheckBox)getView().findViewById(R.id.use_xxl)).isChecked() ? View.VISIBLE : View.GONE
        );

        for (View view : getViewsByTag(mContent, "bonus_view")) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void hideBonusPanel() {
        mContent.findViewById(R.id.bonus_red_line).setVisibility(View.GONE);
        for (View view : getViewsByTag(mContent, "bonus_view")) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first walk over root's descendants, not root itself; a matching group is added after
     * its own matching children, and tags are compared with equals against the string.
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

}
