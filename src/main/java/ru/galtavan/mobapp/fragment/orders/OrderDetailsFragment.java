/*
 * Shows one order's details: status, pickup shop or delivery address, contractor, item rows, bonus
 * and discount figures, and lets the user cancel or prolong the order. The fragment is created
 * from an order's id and a first-tab flag. On resume it fetches the order from the server, or
 * reuses the cached copy, and fills the views in initUIWithData. Cancel and prolong each hide the
 * content behind a progress bar while their server call runs. A successful prolong refetches the
 * order, and a successful cancel is reported to the host activity, which must implement Caller and
 * OrderCancelListener.
 */
package ru.galtavan.mobapp.fragment.orders;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.Caller;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.DeliveryInfo;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.model.ProlongResponse;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.InsiderHelper;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class OrderDetailsFragment extends UDataServiceFragment {

    /**
     * Argument keys; the id is read back for the title and for every order fetch, and the
     * first-tab flag decides which status rows and buttons are shown.
     */
    public static final String ORDER_ID_KEY = "order_id";
    public static final String ORDER_DATE_KEY = "order_date";
    public static final String FIRST_TAB_KEY = "first_tab";
    public static final String ORDER_LIST_FRAGMENT_KEY = "fragment_key";

    /**
     * Set in onFirstCreate by casting the host activity; used as the context for the refund
     * analytics event after a cancel.
     */
    MainActivity mActivity;

    /**
     * Captured once on first creation from the globals.
     */
    private boolean mIsUserLoggedIn;
    /**
     * Cached order, so a later resume can refill the views without another server call.
     */
    private Order mOrder;
    private Caller mCaller;
    private OrderCancelListener mOrderCancelListener;
    private ScrollView mOrderDetailsScrollView;
    private ProgressBar mProgressBar;

    /**
     * Only the id, formatted date and tab flag go into the arguments, not the Order itself, so the
     * fragment fetches the full order again on resume.
     */
    public static OrderDetailsFragment newInstance(final Order order, final boolean isFirstTab) {
        final OrderDetailsFragment fragment = new OrderDetailsFragment();

        final Bundle args = new Bundle();
        args.putString(ORDER_ID_KEY, order.getId());
        args.putString(ORDER_DATE_KEY, order.getFormattedOrderDate());
        args.putBoolean(FIRST_TAB_KEY, isFirstTab);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed; if either fails, the exception is rethrown with a message
        // naming the two interfaces the host has to implement.
        try {
            mCaller = (Caller) activity;
            mOrderCancelListener = (OrderCancelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Caller, OrderCancelListener");
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        // The cast assumes the host is a MainActivity; any other activity would throw
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        mIsUserLoggedIn = getGlobals().isUserLoggedIn();
        Utils.tagScreen(getActivity(), "OrderDetails", "Profile");
        InsiderHelper.orderDetailsEvent(getActivity());
    }

    @Override
    public String getTitle() {
        // Builds the title from the order id argument, so it is available before the order has
        // loaded.
        return getString(R.string.order_no_template, getArguments().getString(ORDER_ID_KEY));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first visit with nothing loaded and no request running marks the load as in progress
        // before requesting, so the next resume takes the else branch. Otherwise, if no order is
        // cached yet the order is requested, and if one is cached the views are refilled from it.
        if (!isDataLoaded() && !isLoadInProgress()) {
            setIsLoadInProgress(true);
            requestOrderInfo();
        } else {
            if (mOrder == null) {
                requestOrderInfo();
            } else {
                initUIWithData(mOrder);
            }
        }
    }

    private void requestOrderInfo() {
        getServer().getOrderStatus(getArguments().getString(ORDER_ID_KEY),
                new ServerResponseHandler(Order.class) {
                    @Override
                    protected void onAnyResult(boolean isSuccess, Object data) {
                        // The in-progress flag is cleared on success and failure alike, so a
                        // failed load can be retried on the next resume.
                        super.onAnyResult(isSuccess, data);
                        setIsLoadInProgress(false);
                    }

                    @Override
                    protected void onSuccess(final Object data) {
                        if (data instanceof Order) {
                            final Order order = (Order) data;
                            // A response counts as valid only if it is an Order with a non-null
                            // status; anything else falls through to the generic server error.
                            if (order.getStatus() != null) {
                                setIsDataLoaded(true);
                                mOrder = order;
                                // The view can be gone by the time the response arrives; the order
                                // is still cached and shown on the next resume.
                                if (getView() != null) {
                                    initUIWithData(mOrder);
                                }
                                return;
                            }
                        }
                        ErrorHandler.showError("Ошибка сервера", "пожалуйста повторите позже");
                    }
                });
    }

    private void initUIWithData(Order order) {
        View rootView = getView();
        // Does nothing unless the fragment is resumed and has a view, because every step below
        // looks up child views of the root.
        if (isResumed() && rootView != null) {
            mProgressBar.setVisibility(View.GONE);
            mOrderDetailsScrollView.setVisibility(View.VISIBLE);
            mOrder = order;
            // The order date row appears only on the first tab.
            rootView.findViewById(R.id.order_date_layout).setVisibility(getArguments().getBoolean(FIRST_TAB_KEY) ? View.VISIBLE : View.GONE);

            ((TextView) rootView.findViewById(R.id.order_when)).setText(
                            Html.fromHtml(String.format(getString(R.string.order_date),
                                    mOrder.getFormattedStorageDueToDate()))
            );

            ((TextView) rootView.findViewById(R.id.available_for)).setText(
                            Html.fromHtml(String.format(getString(R.string.order_available_for),
                                    mOrder.getFormattedStorageUntilDate()))
            );

            TextView statusTextView = (TextView) rootView.findViewById(R.id.status);
            statusTextView.setText(mOrder.getFormattedStatus());

            // Only confirmed or paid orders get the highlight colour; other statuses keep the
            // colour from the layout.
            if (mOrder.isConfirmed() || mOrder.isPaid()) {
                statusTextView.setTextColor(getResources().getColor(R.color.confirmed_order));
            }

            // Delivery orders show the delivery address and hide the call and map controls. Pickup
            // orders show the shop address and phone, and wire the address row to the shop info
            // dialog and the call button to the host's dial dialog.
            if (mOrder.getCartInfo().getDeliveryInfo() != null) {

                ((TextView) rootView.findViewById(R.id.pickup)).setText(R.string.delivery);
                ((TextView) rootView.findViewById(R.id.order_address)).setText(
                        mOrder.getCartInfo().getDeliveryInfo().address
                );
                rootView.findViewById(R.id.call_me).setVisibility(View.GONE);
                rootView.findViewById(R.id.address_on_map).setVisibility(View.GONE);
            } else {

                ((TextView) rootView.findViewById(R.id.order_address)).setText(mOrder.getBasketAddress());
                ((TextView) rootView.findViewById(R.id.phone)).setText(mOrder.getShopPhone());

                rootView.findViewById(R.id.order_address_layout).setOnClickListener(v -> {
                    ShopInfoDialogFragment.getInstance(
                            mOrder.getCartInfo().getShopId()
                    ).show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG);
                });

                rootView.findViewById(R.id.call_me).setOnClickListener(v -> {
                    mCaller.openDialDialog(mOrder.getShopPhone());
                });
            }


            LinearLayout contractorInfoLayout = (LinearLayout) rootView.findViewById(R.id.contractor_layout);
            // Looks up the contractor name in the global contractor list by comparing the cart's
            // contractor id, case-insensitively, with each contractor's id as a string. The first
            // match wins.
            if (mOrder.getCartInfo().getContractorId() != null) {
                TextView contractorView = (TextView) rootView.findViewById(R.id.contractor);
                contractorInfoLayout.setVisibility(View.VISIBLE);
                for (Contractor contractor : getGlobals().getContractorList()) {
                    if (mOrder.getCartInfo().getContractorId().equalsIgnoreCase(String.valueOf(contractor.id))) {
                        contractorView.setText(contractor.name);
                        break;
                    }
                }
                // No match leaves the text empty, so the id is shown through the not-found
                // template instead.
                if (TextUtils.isEmpty(contractorView.getText())) {
                    contractorView.setText(String.format(getString(R.string.contractor_not_found), mOrder.getCartInfo().getContractorId()));
                }
            } else {
                contractorInfoLayout.setVisibility(View.GONE);
            }

            final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.order_items);
            // Rows are added only while the container is empty, so refilling the views on a later
            // resume or after a prolong does not duplicate the item list.
            if (linearLayout.getChildCount() == 0) {
                final List<OrderInfo> orderContentList = mOrder.getCartInfo().getGoods();
                for (final OrderInfo info : orderContentList) {
                    ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.order_content_item, linearLayout, false);
                    ((TextView) layout.findViewById(R.id.item_title)).setText(info.getName());
                    ((TextView) layout.findViewById(R.id.article)).setText(getString(R.string.art, info.getItemId()));
                    FontsUtils.setTypeface((TextView) layout.findViewById(R.id.count_and_price));
                    // Adds the per-unit share of the total discount back to the price, using
                    // integer division: price 1000, total discount 150 and amount 4 give 1000 + 37
                    // = 1037. The amount must be non-zero, or the division throws.
                    int price = info.getPrice() + info.getBblTotalDiscount() / info.getAmount();
                    ((TextView) layout.findViewById(R.id.count_and_price)).setText(getString(R.string.count_price_with_currency, info.getAmount(), price));
                    linearLayout.addView(layout);
                    // Tapping a row opens the item screen for that item id.
                    layout.setOnClickListener(v -> {
                        final Item item = new Item();
                        item.setId(info.getItemId());
                        mFragmentHelper.addNewFragment(ItemFragment.newInstance(item, true, false));
                    });
                }
                DeliveryInfo deliveryInfo = mOrder.getCartInfo().getDeliveryInfo();
                // A delivery row is added only for a delivery with a non-zero cost; the lifting
                // row sits inside this check, so lifting is listed only when delivery itself is.
                if (deliveryInfo != null && deliveryInfo.getCost() != 0) {
                    ViewGroup deliveryItemLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.order_content_service_item, linearLayout, false);
                    ((TextView) deliveryItemLayout.findViewById(R.id.service)).setText(R.string.delivery);
                    FontsUtils.setTypeface((TextView) deliveryItemLayout.findViewById(R.id.service_price));
                    ((TextView) deliveryItemLayout.findViewById(R.id.service_price)).setText(getString(R.string.cost_rubles, deliveryInfo.getCost()));
                    linearLayout.addView(deliveryItemLayout);

                    if (deliveryInfo.getLiftingCost() != 0) {
                        ViewGroup liftingItemLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.order_content_service_item, linearLayout, false);
                        FontsUtils.setTypeface((TextView) liftingItemLayout.findViewById(R.id.service_price));
                        ((TextView) liftingItemLayout.findViewById(R.id.service)).setText(R.string.lifting_for);
                        ((TextView) liftingItemLayout.findViewById(R.id.service_price)).setText(getString(R.string.cost_rubles, deliveryInfo.getLiftingCost()));
                        linearLayout.addView(liftingItemLayout);
                    }
                }
            }

            // Bonus points spent on this cart and points credited for the order, shown as plain
            // numbers after their labels.
            final int spent = mOrder.getCartInfo().getXXLBonusSpent();
            final int enrolled = mOrder.getAcquiredXxlBonus();

            ((TextView) rootView.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost), PriceFormatter.getFormattedPrice(mOrder.getPrice()))));
            ((TextView) rootView.findViewById(R.id.spent)).setText(Html.fromHtml(getString(R.string.spent) + " " + spent));
            ((TextView) rootView.findViewById(R.id.will_enrolled)).setText(Html.fromHtml(getString(R.string.will_enrolled) + " " + enrolled));

            // The phone and name groups are hidden when the cart has no value for them.
            if (!TextUtils.isEmpty(mOrder.getCartInfo().getFormattedPhone())) {
                ((TextView) rootView.findViewById(R.id.phone_for_notifications)).setText(mOrder.getCartInfo().getFormattedPhone());
            } else {
                rootView.findViewById(R.id.phone_for_notification_group).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mOrder.getCartInfo().getName())) {
                ((TextView) rootView.findViewById(R.id.first_and_last_name)).setText(mOrder.getCartInfo().getName());
            } else {
                rootView.findViewById(R.id.first_and_last_name_group).setVisibility(View.GONE);
            }

            View bonusesLayout = rootView.findViewById(R.id.order_details_bonus_layout);
            // The bonus block is shown only to users who are not legal persons.
            bonusesLayout.setVisibility(!getGlobals().getLoyalty().isLegalPerson() ? View.VISIBLE : View.GONE);

            View priceDiscountLayout = rootView.findViewById(R.id.discount_tax_layout);
            View priceDiscountSeparateLine = rootView.findViewById(R.id.discount_tax_separate_line);

            View priceBonusLayout = rootView.findViewById(R.id.discount_bonus_layout);
            View priceBonusSeparateLine = rootView.findViewById(R.id.discount_bonus_separate_line);

            TextView priceBonusTextView = (TextView) rootView.findViewById(R.id.discount_bonus_cost);
            TextView priceDiscountTitleTextView = (TextView) rootView.findViewById(R.id.discount_tax);
            TextView priceDiscountCostTextView = (TextView) rootView.findViewById(R.id.discount_tax_cost);

            FontsUtils.setTypeface(priceDiscountCostTextView);
            FontsUtils.setTypeface(priceBonusTextView);

            // For legal persons, the credited points appear as a formatted price row, hidden when
            // there are none.
            if (getGlobals().getLoyalty().isLegalPerson()) {
                if (enrolled > 0) {
                    priceBonusLayout.setVisibility(View.VISIBLE);
                    priceBonusSeparateLine.setVisibility(View.VISIBLE);
                    priceBonusTextView.setText(PriceFormatter.getFormattedPrice(enrolled));
                } else {
                    priceBonusLayout.setVisibility(View.GONE);
                    priceBonusSeparateLine.setVisibility(View.GONE);
                }
            }

            // The shown discount is the discount minus the fee: 500 and 120 give 380. If the
            // result is zero or less, the discount row is hidden.
            double discount = mOrder.getBblDiscount() - mOrder.getBblFee();
            if (discount > 0) {
                if (getGlobals().getLoyalty().isLegalPerson()) {
                    if (discount > 0) {
                        priceDiscountLayout.setVisibility(View.VISIBLE);
                        priceDiscountSeparateLine.setVisibility(View.VISIBLE);
                        priceDiscountTitleTextView.setText(getString(R.string.discount_contractor_cut));
                        priceDiscountCostTextView.setText(PriceFormatter.getFormattedPrice(discount));
                    } else {
                        priceDiscountLayout.setVisibility(View.GONE);
                        priceDiscountSeparateLine.setVisibility(View.GONE);
                    }
                } else {
                    // Non-legal persons see the discount under the tax-cut title, and the bonus
                    // price row is hidden for them.
                    priceDiscountLayout.setVisibility(View.VISIBLE);
                    priceDiscountSeparateLine.setVisibility(View.VISIBLE);
                    priceBonusLayout.setVisibility(View.GONE);
                    priceBonusSeparateLine.setVisibility(View.GONE);
                    priceDiscountTitleTextView.setText(getString(R.string.discount_tax_cut));
                    priceDiscountCostTextView.setText(PriceFormatter.getFormattedPrice(discount));
                }
            } else {
                priceDiscountLayout.setVisibility(View.GONE);
                priceDiscountSeparateLine.setVisibility(View.GONE);
            }

            Button cancelButton = (Button) rootView.findViewById(R.id.cancel_order);
            cancelButton.setOnClickListener(cancelClickListener);
            Button prolongButton = (Button) rootView.findViewById(R.id.prolong_order);
            prolongButton.setOnClickListener(prolongClickListener);

            // On the first tab the status row, cancel button and prolong button are made visible.
            // Otherwise the status row and cancel button are hidden, and the prolong button keeps
            // whatever visibility it has from the layout.
            if (getArguments().getBoolean(FIRST_TAB_KEY)) {
                rootView.findViewById(R.id.order_status).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                prolongButton.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.order_status).setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelling happens only after the user confirms in a dialog; the negative button just closes
     * it.
     */
    private View.OnClickListener cancelClickListener = v -> {
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setMessage(R.string.do_order_cancel)
                .setPositiveButton(R.string.cancel, (title, message) -> {
                    onCancel();
                    title.dismiss();
                })
                .setNegativeButton(R.string.do_not_cansel, (title, message) -> title.dismiss())
                .create()
                .show();
    };

    private View.OnClickListener prolongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Hides the content and shows progress until the server answers.
            mOrderDetailsScrollView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            getServer().putProlongOrder(mOrder, new ServerResponseHandler(ProlongResponse.class) {
                @Override
                protected void onErrorOrWrongData(boolean isNetworkError, Object data) {
                    // On an error or wrong data the content comes back with a failure toast.
                    mOrderDetailsScrollView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getGlobals().getMainActivity(),
                            R.string.wrong_prolong_order,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onSuccess(final Object data) {
                    // A true result refetches the order. The response then goes through
                    // initUIWithData, which hides the progress bar again, but only while the
                    // fragment is resumed and has its view.
                    if (((ProlongResponse) data).isResult()) {
                        Toast.makeText(getGlobals().getMainActivity(),
                                R.string.success_prolong_order,
                                Toast.LENGTH_SHORT).show();
                        requestOrderInfo();
                    } else {
                        Toast.makeText(getGlobals().getMainActivity(),
                                R.string.wrong_prolong_order,
                                Toast.LENGTH_SHORT).show();
                        // A false result restores the content just as an error does.
                        mOrderDetailsScrollView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    private void onCancel() {
        // Hides the content and shows progress for the cancel request.
        mOrderDetailsScrollView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        getServer().cancelOrder(mOrder.getId(), new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onErrorOrWrongData(boolean isNetworkError, Object data) {
                // On failure the content is restored and an error toast is shown.
                mProgressBar.setVisibility(View.GONE);
                mOrderDetailsScrollView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getActivity().getString(R.string.error_during_cancel_order), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Object data) {
                // On success the host activity is notified, and a refund event with the order id
                // is tagged. The progress bar stays visible here.
                mOrderCancelListener.onOrderCancelComplete();
                Utils.tagEvent(mActivity, Events.Refund.from(mOrder.getId()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.f_order_details, container, false);
        // These two views are kept in fields because initUIWithData and the server callbacks
        // switch between them, so this must run before any of those.
        mOrderDetailsScrollView = (ScrollView) view.findViewById(R.id.order_details_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    /**
     * Implemented by the host activity and called once the server confirms a cancellation.
     */
    public interface OrderCancelListener {
        void onOrderCancelComplete();
    }
}
