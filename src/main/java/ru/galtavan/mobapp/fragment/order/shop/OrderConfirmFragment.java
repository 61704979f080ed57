/*
 * Confirms a shop-pickup order. onCreateView reads the availability list and the shop from the
 * arguments, fills the phone and name fields from the logged-in user, draws the items and totals
 * through updateAvailability, and asks the server for the XXL bonus balance. The confirm button
 * checks the phone and name, hides the form and calls postOrderConfirm. Its replies reach
 * listener, which turns server error messages into SMS-code, no-phone or blocked dialogs, and each
 * of those can call postOrderConfirm again. Basket and contractor events re-query availability
 * until the order succeeds, and every dialog shares the one weak alert slot, so showing a new
 * dialog closes the previous one.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.ActionBarContractorReferer;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.Caller;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.profile.ProfileFragment;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.PhoneNumberFormatter;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

/**
 * The host activity must implement Listener, XxlBonusUpdater and Caller (checked in onAttach) and
 * must be a MainActivity, because the contractor dropdown is reached through that cast.
 */
public class OrderConfirmFragment extends DisabledDrawerPannelsFragment implements ActionBarContractorReferer {
    private static final String SHOP_ARG = "shop";
    private static final String AVAILABILITY_LIST_ARG = "availability_list";

    /**
     * Inserted when the empty phone field gains focus, and placed before the stored user phone, so
     * the field always starts with the country digit.
     */
    private static final String PHONE_PREFIX = "7";
    /**
     * Minimum digit count after FormatedNumberToDigital strips formatting; for example 9 digits
     * fails with the length error, while 10 or more passes.
     */
    private static final int PHONE_LENGTH = 10;

    private static final String NAMES_DELIMITER = " ";
    /**
     * The trimmed name is split on single spaces and must give at least this many parts, so "A"
     * fails and "A B" passes.
     */
    private static final int NAMES_REQUIRED_COUNT = 2;

    /**
     * This and the next three texts are compared exactly against ServerError.getMessage() in
     * listener to choose which dialog to show.
     */
    private static final String PHONE_IS_REQUIRED_ERROR = "Phone is required";
    private static final String PHONE_VERIFICATION_ERROR = "Phone verification is required. Sms code was sent";
    private static final String WRONG_SMS_CODE_ERROR = "Wrong sms code";
    private static final String SMS_BLOCKED_FOR_24_HOURS_ERROR = "SMS sending is blocked for 24 hours";
    private static final String DISCOUNT_GOODS_NOT_ALLOWED_ERROR = "DiscountGoodsNotAllowed";
    /**
     * Set when the confirm request is sent and cleared only when a non-ServerError failure
     * arrives; isWaiting exposes it.
     */
    boolean mWaiting = false;
    /**
     * Parsed from the discount field on confirm; postOrderConfirm sends it only when the checkbox
     * is checked and the contractor is the user's own, and the "no use" button resets it to 0.
     */
    int usedXxlBonus = 0;
    EditText mPhoneNumberInput;
    EditText mFirstLastNameInput;
    private Listener mListener;
    ArrayList<OrderInfo> mAvailabilityList;
    private Shop mShop;
    private XxlBonusUpdater mXxlBonusUpdater;
    private String mWhen;
    private TextView orderWait;
    private Caller mCaller;
    private CheckBox useXxl;
    /**
     * Bonus balance from the getXxlBonus reply; it stays 0 until that reply arrives and is the
     * upper bound for the discount field.
     */
    int xxlBonus;
    /**
     * cost, taxDiscount and kitBonus are rebuilt from scratch by every updateAvailability call.
     */
    int cost;
    int taxDiscount;
    int kitBonus;
    EditText promoCode;
    /**
     * Weak reference to the single dialog currently shown; each show method replaces it after
     * closing the previous one.
     */
    private WeakReference<Dialog> alert;

    LayoutInflater mInflater;
    ViewGroup layout;
    private ScrollView mContent;
    /**
     * Empty on the first confirm request; the SMS dialog's OK button fills it, and every later
     * postOrderConfirm sends it.
     */
    String mSmsCode = "";
    /**
     * Set after a successful order so that later basket or contractor events no longer re-query
     * availability.
     */
    boolean isConfirmed = false;
    /**
     * Counted by mServerResponseHandler to decide when the hidden content may be shown.
     */
    int mResponseCount = 0;
    /**
     * Incremented each time the SMS dialog opens; the value picks the dialog theme, title and
     * message.
     */
    int mRetryCount = 0;
    /**
     * Guards retrySms against repeated taps while a resend or confirm request is in flight.
     */
    boolean mResending = false;

    /**
     * Packs the availability list and shop into the arguments that onCreateView reads; the title
     * goes through the base class's setArguments overload.
     */
    public static OrderConfirmFragment getInstance(String actionBarTitle, ArrayList<OrderInfo> availabilityList, Shop shop) {
        OrderConfirmFragment fragment = new OrderConfirmFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(AVAILABILITY_LIST_ARG, availabilityList);
        args.putParcelable(SHOP_ARG, shop);
        fragment.setArguments(actionBarTitle, args);
        return fragment;
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    /**
     * Disables confirm until the fresh availability reply redraws the list, so the user cannot
     * confirm stale totals; skipped before the view exists and after the order is confirmed.
     */
    public void onEventMainThread(BasketEvents.ChangeEvent event) {
        Log.d("OrderConfirm", "BasketChange catched!");
        if (layout != null && !isConfirmed) {
            final View buttonConfirm = layout.findViewById(R.id.confirm);
            buttonConfirm.setEnabled(false);

            getServer().checkOrderAvailability(mShop.getId(), getGlobals().getBasket().getBasketRows(),
                    mOrderAvailabilityListener);
        }
    }

    /**
     * A contractor change may alter prices, so it reuses the basket-change path to re-query
     * availability.
     */
    public void onEventMainThread(MiscEvents.OnChangeContractorEvent event) {
        onEventMainThread(new BasketEvents.ChangeEvent());
    }

    /**
     * Handles availability re-queries from the event handlers; ItemInfoInOrderList is assigned to
     * the ArrayList<OrderInfo> field, and updateAvailability(false) redraws from it and re-enables
     * confirm.
     */
    private ServerResponseHandler mOrderAvailabilityListener = new ServerResponseHandler(ItemInfoInOrderList.class) {
        @Override
        protected void onSuccess(Object result) {
            Log.d("OrderConfirm", "Availability catched!");
            mAvailabilityList = (ItemInfoInOrderList) result;
            updateAvailability(false);
        }

        @Override
        protected void onErrorOrWrongData(boolean error, Object result) {
            // The discount-goods exception gets its own attention dialog; every other error falls
            // back to the base handling.
            if (result instanceof ServerError && ((ServerError) result).getException().equals("DiscountGoodsNotAllowed")) {
                DialogUtils.showStdErrorDialog(getActivity(), getString(R.string.attention), getString(R.string.discount_purchase_unavailable_body));
            } else {
                super.onErrorOrWrongData(error, result);
            }
        }

        // Overridden with an empty body, so the base class's any-result behaviour does not run for
        // availability replies.
        @Override
        protected void onAnyResult(boolean success, Object result) {
        }
    };

    /**
     * Recomputes the totals and rebuilds one row per item from mAvailabilityList. init is true
     * only for the first call from onCreateView, where the confirm button is left as created;
     * later calls re-enable it after a re-query. Example with loyalty on: 2 units at price 1000
     * with loyalty price 900 give cost 2000 and taxDiscount 200, and the cost line shows 1800.
     * Needs layout and mInflater, so it must run after onCreateView has set them.
     */
    public void updateAvailability(boolean init) {
        if (!init) {
            final View buttonConfirm = layout.findViewById(R.id.confirm);
            buttonConfirm.setEnabled(true);
        }
        //clear cache
        cost = 0;
        taxDiscount = 0;
        kitBonus = 0;
        Log.d("OrderConfirm", "Update started!");
        //update view
        LinearLayout itemList = (LinearLayout) layout.findViewById(R.id.order_items);
        itemList.removeAllViews();
        for (OrderInfo orderInfo : mAvailabilityList) {
            cost += orderInfo.getPrice() * orderInfo.getAmountInCart();
            if (getGlobals().getLoyalty().isUseOrderLoyalty()) {
                // Adds the difference between price and loyalty price for every unit, e.g. 1000 and 900
                // adds 100 per unit. A loyalty price of 0 or less adds nothing.
                taxDiscount += (orderInfo.getLoyaltyPrice() > 0) ? (orderInfo.getPrice() - orderInfo.getLoyaltyPrice()) * orderInfo.getAmountInCart() : 0;
            }
            // Kit bonus is the per-unit bonus times the cart amount, summed over all items.
            kitBonus += orderInfo.getmXxlBonus() * orderInfo.getAmountInCart();
            ViewGroup itemLayout = (ViewGroup) mInflater.inflate(R.layout.order_content_item, itemList, false);
            // With loyalty on, the row shows the larger of price and loyalty price, so 1000 and
            // 900 shows 1000.
            double currentPrice = orderInfo.getPrice();
            if (getGlobals().getLoyalty().isUseOrderLoyalty()) {
                currentPrice = (orderInfo.getLoyaltyPrice() > currentPrice) ? orderInfo.getLoyaltyPrice() : currentPrice;
            }
            // Shown only on a shortage, e.g. 5 in cart with 3 available: 3 now and the other 2 on
            // the availability date.
            if (orderInfo.getAvailableAmount() < orderInfo.getAmountInCart()) {
                TextView itemAvailability = (TextView) itemLayout.findViewById(R.id.item_availability);
                int availableAmount = orderInfo.getAvailableAmount();
                int notAvailableAmount = orderInfo.getAmountInCart() - availableAmount;
                itemAvailability.setText(Html.fromHtml(String.format(getString(R.string.will_available), availableAmount, notAvailableAmount, orderInfo.getAvailabilityDateString())));
                itemAvailability.setVisibility(View.VISIBLE);
            }
            ((TextView) itemLayout.findViewById(R.id.item_title)).setText(orderInfo.getName());
            ((TextView) itemLayout.findViewById(R.id.article)).
                    setText(getString(R.string.art, orderInfo.getItemId()));
            ((TextView) itemLayout.findViewById(R.id.count_and_price)).
                    setText(getString(R.string.count_price, orderInfo.getAmountInCart(), PriceFormatter.getFormattedPrice(currentPrice)));
            FontsUtils.setTypeface((TextView) itemLayout.findViewById(R.id.count_and_price));
            itemList.addView(itemLayout);
        }
        ((TextView) layout.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost), PriceFormatter.getFormattedPrice(cost - taxDiscount))));
        FontsUtils.setTypeface((TextView) layout.findViewById(R.id.cost));
        setTaxDiscountView(layout, taxDiscount, kitBonus, getGlobals().getLoyalty().isUseOrderLoyalty());
        // Only redraws that follow a server reply refresh the drawable state; the first build in
        // onCreateView skips it.
        if (!init) itemList.refreshDrawableState();
    }

    /**
     * Controls two rows: tv for the loyalty discount and tv1 for the kit bonus, each with its
     * separator. With no loyalty both rows are hidden. For a legal person, bonus id 1 shows only
     * the bonus row, 2 shows both rows and any other id shows only the discount row. Otherwise
     * only the user discount row is shown.
     */
    private void setTaxDiscountView(View view, int taxDiscount,
                                    int kitBonusValue, boolean hasDiscount) {
        TextView tv = (TextView) view.findViewById(R.id.discount_tax);
        View separator = view.findViewById(R.id.discount_tax_separate_line);

        TextView tv1 = (TextView) view.findViewById(R.id.discount_kit);
        View separator1 = view.findViewById(R.id.discount_kit_separate_line);
        FontsUtils.setTypeface(tv);
        FontsUtils.setTypeface(tv1);

        //Negative discount is shown as zero
        if (taxDiscount < 0) {
            // Only the shown value is clamped, because this is the local parameter; the
            // taxDiscount field used for the total is unchanged.
            taxDiscount = 0;
        }
        if (hasDiscount) {
            if (getGlobals().getLoyalty().isLegalPerson()) {

                //Set appropriate visibility - one, two or none
                switch (getGlobals().getLoyalty().getParticipation().getLoyaltyOptions().getBonusId()) {
                    case 1:
                        separator1.setVisibility(View.VISIBLE);
                        tv1.setVisibility(View.VISIBLE);

                        separator.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                        break;
                    case 2:
                        separator1.setVisibility(View.VISIBLE);
                        tv1.setVisibility(View.VISIBLE);

                        separator.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        separator1.setVisibility(View.GONE);
                        tv1.setVisibility(View.GONE);

                        separator.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        break;
                }

                //Set values
                tv1.setText(String.format(getString(R.string.loyalty_contractor_bonus_title), PriceFormatter.getFormattedPrice(kitBonusValue)));
                tv.setText(String.format(getString(R.string.loyalty_contractor_discount_title), PriceFormatter.getFormattedPrice(taxDiscount)));

            } else {
                //Set appropriate visibility - one, two or none
                separator.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);

                separator1.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);

                //Set values
                tv.setText(String.format(getString(R.string.loyalty_user_discount_title), PriceFormatter.getFormattedPrice(taxDiscount)));
            }
        } else {
            //Set appropriate visibility - one, two or none
            separator.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);

            separator1.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
        }
    }


    /**
     * Registers for EventBus before anything else, so the basket and contractor handlers can fire
     * from attach onward; onDestroy unregisters. A missing interface rethrows ClassCastException
     * naming all three interfaces.
     */
    @Override
    public void onAttach(Activity activity) {
        EventBus.getDefault().register(this);
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
            mXxlBonusUpdater = (XxlBonusUpdater) activity;
            mCaller = (Caller) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OrderConfirmFragment.Listener," +
                    " Caller, XxlBonusUpdater");
        }
    }

    /**
     * Runs only on the first creation: resets isConfirmed, sets the tag and sends an analytics
     * screen event with a copy of the basket rows and a fixed pickup label.
     */
    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        isConfirmed = false;
        setFragmentTag("OrderConfirmation");
        Utils.tagScreen(getActivity(), Screens.ConfirmOrderMap.from(
                new ArrayList<BasketRow>(getGlobals().getBasket().getBasketRows()), "Самовывоз"));
    }

    /**
     * Runs after onCreateView, so mContent and getView() exist for updateBonusPanelVisibility. The
     * bonus block appears only for a logged-in user whose selected contractor is their own and who
     * is not a legal person.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Block for bonus operations
        updateBonusPanelVisibility(
                getGlobals().isUserLoggedIn()
                        && getGlobals().getSelectedContractor() != null
                        && getGlobals().getSelectedContractor().isUserContractor() && !getGlobals().getLoyalty().isLegalPerson());
    }

    /**
     * Balances the register in onAttach, so no events reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //for update in handler
        mInflater = inflater;
        layout = (ViewGroup) inflater.inflate(R.layout.f_order_confirm, container, false);
        //get available data
        mAvailabilityList = getArguments().getParcelableArrayList(AVAILABILITY_LIST_ARG);
        mShop = getArguments().getParcelable(SHOP_ARG);

        final boolean isLoggedIn = getGlobals().isUserLoggedIn();
        final EditText discount = (EditText) layout.findViewById(R.id.discount);

        mContent = (ScrollView) layout.findViewById(R.id.content);

        mPhoneNumberInput = (EditText) layout.findViewById(R.id.phone_for_notifications);
        // The watcher formats the phone as it is typed; it holds the field only through a weak
        // reference.
        PhoneNumberFormatter phoneFormat = new PhoneNumberFormatter(new WeakReference<>(mPhoneNumberInput));
        mPhoneNumberInput.addTextChangedListener(phoneFormat);
        mPhoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only an empty field gets the prefix, so a typed or prefilled number is never
                // overwritten.
                if (hasFocus && TextUtils.isEmpty(mPhoneNumberInput.getText().toString())) {
                    //if this is first clicking we autocomplete phone prefix
                    mPhoneNumberInput.setText(PHONE_PREFIX);
                }
            }
        });

        // The span starts where the clickable text appears inside the message, and tapping it
        // opens the delivery info link. The text is shown only for partner pickup points.
        TextView deliveryInfoTextView = (TextView) layout.findViewById(R.id.delivery_info);
        String message = getString(R.string.delivery_info);
        SpannableString ss = SpannableString.valueOf(message);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Uri url = Uri.parse(getString(R.string.delivery_info_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // Starting the intent only when an activity resolves it avoids
                // ActivityNotFoundException on devices with no handler for the URL.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        };
        int start = message.indexOf(getString(R.string.delivery_info_clickable_text));
        int end = deliveryInfoTextView.length();
        ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deliveryInfoTextView.setText(ss);
        deliveryInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        deliveryInfoTextView.setVisibility(mShop.isPartnerPickupPoint() ? View.VISIBLE : View.GONE);

        mFirstLastNameInput = (EditText) layout.findViewById(R.id.first_and_last_name);
        if (isLoggedIn) {
            // The form stays hidden until the XXL bonus reply comes back; mServerResponseHandler
            // shows it on any result, success or not.
            mContent.setVisibility(View.GONE);
            //Update data present in globals
            getGlobals().getLoyalty().getParticipationFromServer(getServer(), null);

            User u = getGlobals().getUser();
            String phone = u.getPhone();
            // The stored phone has no country digit, so the prefix is added in front of it.
            if (phone != null && phone.length() > 0) {
                mPhoneNumberInput.setText(PHONE_PREFIX + phone);
            }
            // Order is last, first, patronymic; empty parts are removed walking backwards so a
            // removal never shifts an index still to be visited, e.g. [A, "", C] becomes "A C".
            List<String> namesList = new ArrayList<>(Arrays.asList(u.lastName, u.firstName, u.patronymic));
            for (int i = namesList.size() - 1; i >= 0; i--) {
                if (TextUtils.isEmpty(namesList.get(i))) {
                    namesList.remove(i);
                }
            }
            if (!namesList.isEmpty()) {
                mFirstLastNameInput.setText(TextUtils.join(NAMES_DELIMITER, namesList));
            }
            // The balance is applied only if the fragment is resumed, but the base onAnyResult in
            // mServerResponseHandler still reveals the content either way.
            getServer().getXxlBonus(new mServerResponseHandler(IntegerResponse.class) {

                @Override
                protected void onSuccess(Object result) {
                    if (isResumed()) {
                        IntegerResponse res = (IntegerResponse) result;
                        Logger.logD("OrderConfirmFragment", "XXL Bonus: " + res.getResult());
                        xxlBonus = res.getResult();
                        // The discount field is prefilled with the smaller of balance and cost,
                        // e.g. balance 500 and cost 1800 gives 500.
                        discount.setText(String.valueOf(Math.min(xxlBonus, cost)));
                        ((TextView) layout.findViewById(R.id.user_xxl_bonus)).setText(String.format(getString(R.string.discount_postfix), PriceFormatter.getFormattedPriceWithoutSuffix(xxlBonus)));
                        FontsUtils.setTypeface(((TextView) layout.findViewById(R.id.user_xxl_bonus)));
                        // When the field loses focus, an empty value counts as 0 and any value
                        // above the balance is reset to the balance.
                        discount.setOnFocusChangeListener(
                                (View v, boolean hasFocus) -> {
                                    if (!hasFocus) {
                                        int value = TextUtils.isEmpty(discount.getText().toString()) ? 0 : Integer.parseInt(discount.getText().toString());
                                        if (value > xxlBonus) {
                                            discount.setText(String.valueOf(xxlBonus));
                                        }
                                    }
                                }
                        );
                        // Hands the loaded balance to the host activity.
                        mXxlBonusUpdater.updateXxlBonus(xxlBonus);
                    }
                }
            });
        }

        orderWait = (TextView) layout.findViewById(R.id.order_wait);
        orderWait.setVisibility(View.GONE);

        ((TextView) layout.findViewById(R.id.order_address)).setText(
                getString(R.string.city_shop_address,
                        new CityHelper(getGlobals().getCityList()).findCity(mShop.getCityId()).getName(),
                        mShop.getBasketAddress()));

        // Computed once from the initial list and later passed unchanged to onOrderFinish.
        mWhen = OrderAvailabilityUtils.getOrderAvailabilityDate(getActivity(), mAvailabilityList);
        ((TextView) layout.findViewById(R.id.order_when)).setText(mWhen);
        //phone
        ((TextView) layout.findViewById(R.id.phone)).setText(mShop.getPhone());
        layout.findViewById(R.id.call_me).setOnClickListener(view -> {
            mCaller.openDialDialog(mShop.getPhone());
        });
        //show selected contractor only when there is a choice
        if ((getGlobals().getContractorList().size() > 1) && (getGlobals().getSelectedContractor().id != 0)) {
            layout.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);
        } else {
            layout.findViewById(R.id.contractor_group).setVisibility(View.GONE);
        }

        // Tapping the address opens the shop info dialog for this shop.
        layout.findViewById(R.id.order_address_layout).setOnClickListener(view ->
                ShopInfoDialogFragment.getInstance(mShop).show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG));
        //XXL BONUS
        final LinearLayout bonusPanel = (LinearLayout) layout.findViewById(R.id.xxl_bonus_panel);
        useXxl = (CheckBox) layout.findViewById(R.id.use_xxl);
        // Guests cannot tick the checkbox; ticking it shows the bonus panel, and it starts
        // unchecked.
        useXxl.setEnabled(isLoggedIn);
        useXxl.setOnCheckedChangeListener((view, isChecked) -> bonusPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        useXxl.setChecked(false);

        // Must run before the discount prefill below, because that line needs cost. The bonus
        // request is asynchronous, so xxlBonus is usually still 0 here and the field shows 0 until
        // onSuccess overwrites it.
        updateAvailability(true); // Here is setting values to cost, taxDiscount and kitBonus variables.
        if (isLoggedIn) {
            discount.setText(String.valueOf(Math.min(xxlBonus, cost)));
        }

        promoCode = (EditText) layout.findViewById(R.id.promocode);

        final View buttonConfirm = layout.findViewById(R.id.confirm);
        // Checks run in order and stop at the first failure: empty phone, fewer than 10 digits,
        // empty name, fewer than two name parts. Only after all of them pass is the bonus value
        // checked.
        buttonConfirm.setOnClickListener(view -> {
            hideSoftKeyboard();
            String phoneNumber = mPhoneNumberInput.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                mPhoneNumberInput.setError(getString(R.string.required_field_error));
                return;
            }
            String digitalPhoneNumber = PhoneNumberFormatter.FormatedNumberToDigital(phoneNumber);
            if (digitalPhoneNumber.length() < PHONE_LENGTH) {
                mPhoneNumberInput.setError(getString(R.string.phone_length_error));
                return;
            }
            String names = mFirstLastNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(names)) {
                mFirstLastNameInput.setError(getString(R.string.required_field_error));
                return;
            }

            // The name was trimmed above, so outer spaces add no empty parts; doubled inner spaces
            // still do.
            if (names.split(" ").length < NAMES_REQUIRED_COUNT) {
                mFirstLastNameInput.setError(getString(R.string.names_length_error));
                return;
            }
            //accepted
            usedXxlBonus = (TextUtils.isEmpty(discount.getText().toString()) ? 0 : Integer.parseInt(discount.getText().toString()));
            // Rejected only when the checkbox is checked and the value is above the balance or the
            // cost, e.g. balance 500, cost 300 and 400 entered. When unchecked, postOrderConfirm
            // sends 0 anyway.
            if (((usedXxlBonus > xxlBonus) || (usedXxlBonus > cost)) && useXxl.isChecked()) {
                //Error
                discount.setError(getString(R.string.xxl_error_message));
            } else {
                //Ok - send confirm
                orderWait.setVisibility(View.VISIBLE);
                mWaiting = true;
                mContent.setVisibility(View.GONE);
                ((MainActivity) getActivity()).getActionBarContractorHelper().setDropdownItemsEnabled(false);
                postOrderConfirm();
            }
        });

        return layout;
    }

    /**
     * Reads every value fresh from the fields, so each retry resends the same order data plus the
     * current mSmsCode. The bonus goes only for a checked box and the user's own contractor, an
     * empty promo code becomes null and the phone is sent as digits only.
     */
    private void postOrderConfirm() {
        getServer().postConfirmOrder(
                mSmsCode,
                mShop.getId(),
                ((useXxl.isChecked() && getGlobals().getSelectedContractor().isUserContractor()) ? usedXxlBonus : 0),
                getGlobals().getLoyalty().isUseOrderLoyalty(),
                (promoCode.getText().length() == 0) ? null : promoCode.getText().toString(),
                PhoneNumberFormatter.FormatedNumberToDigital(mPhoneNumberInput.getText().toString()),
                mFirstLastNameInput.getText().toString().trim(),
                getGlobals().getBasket().getBasketRows(),
                listener
        );
    }


    /**
     * The red line and every view tagged "bonus_view" follow visible; the XXL panel also requires
     * the checkbox to be checked. It uses getView(), so it must not run before onCreateView has
     * returned.
     */
    private void updateBonusPanelVisibility(boolean visible) {
        mContent.findViewById(R.id.bonus_red_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        mContent.findViewById(R.id.xxl_bonus_panel).setVisibility(visible && ((CheckBox) getView().findViewById(R.id.use_xxl)).isChecked() ? View.VISIBLE : View.GONE);
        //Update every tagged bonus view
        for (View bonusView : getViewsByTag(mContent, "bonus_view")) {
            bonusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the red line and the tagged views but leaves the XXL panel as it is.
     */
    private void hideBonusPanel() {
        mContent.findViewById(R.id.bonus_red_line).setVisibility(View.GONE);
        //Update every tagged bonus view
        for (View bonusView : getViewsByTag(mContent, "bonus_view")) {
            bonusView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        // Reads the title from its own argument key rather than from the bundle built in
        // getInstance.
        return getArguments().getString("__action_bar_title");
    }

    @Override
    public void onContractorIsBeingChanged() {
        // Blocks confirm while the contractor changes; onContractorChanged enables it again.
        if (getView() != null) getView().findViewById(R.id.confirm).setEnabled(false);
    }

    /**
     * Get all views which have specified tag value.
     *
     * @param root     root viewGroup
     * @param tabValue tag that specifies needed view
     * @return list of filtered views
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, String tabValue) {
        // Depth-first walk: a group's matching descendants are added before the group itself, and
        // tags are matched with equals against the string.
        ArrayList<View> result = new ArrayList<>();
        //Scan all child elements
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            //Find in viewGroups
            if (child instanceof ViewGroup) {
                result.addAll(getViewsByTag((ViewGroup) child, tabValue));
            }
            //Find in tags
            Object tag = child.getTag();
            if (tag != null && tag.equals(tabValue)) {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public void onContractorChanged() {
        // Re-enables confirm. For a contractor other than the user's own it hides the bonus block
        // and shows the contractor row; for the user's own contractor it does the reverse.
        if (getView() != null) {
            getView().findViewById(R.id.confirm).setEnabled(true);
            //Hide bonus panel for contractors other than the user
            if (!getGlobals().getSelectedContractor().isUserContractor()) {
                updateBonusPanelVisibility(false);

                getView().findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);

            } else {
                updateBonusPanelVisibility(true);
                getView().findViewById(R.id.contractor_group).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logged-in users get a custom layout whose OK button opens the profile screen to add a phone.
     * Guests get a plain dialog whose OK button forces the keyboard open and focuses the phone
     * field.
     */
    private void showNoPhoneDialog() {
        closeCurrentAlert();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        if (getGlobals().isUserLoggedIn()) {
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.order_no_phone_dialog, null, false);

            View okButton = layout.findViewById(R.id.ok);
            View cancelButton = layout.findViewById(R.id.cancel);

            builder.setTitle(R.string.order_no_phone_title)
                    .setView(layout);

            okButton.setOnClickListener(view -> {
                closeCurrentAlert();
                getGlobals().getMainActivity().addNewFragment(ProfileFragment.getInstance(getString(R.string.account)));
            });
            cancelButton.setOnClickListener(view -> closeCurrentAlert());
        } else {
            builder.setTitle(R.string.order_no_phone_title)
                    .setMessage(R.string.order_no_phone_text_not_authorized)
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> closeCurrentAlert())
                    .setPositiveButton(R.string.ok_button, (dialogInterface, i) -> {
                        closeCurrentAlert();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        mPhoneNumberInput.requestFocus();
                    });
        }
        alert = new WeakReference<>(builder.create());
        alert.get().show();
    }

    private void showSmsCodeEnterDialog(boolean isRetry) {
        // Counts this showing before the title and message are chosen, so the first showing sees
        // 1.
        mRetryCount++;
        closeCurrentAlert();
        // The first showing uses the normal theme and every later one the warning theme.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(),
                (mRetryCount == 1) ? R.style.AlertDialogTheme : R.style.AlertDialogThemeWarning);

        User u = getGlobals().getUser();
        // True only when a non-zero bonus would actually be sent, i.e. checkbox checked and the
        // user's own contractor.
        boolean bonusPanelNotEmpty = (useXxl.isChecked() && getGlobals().getSelectedContractor().isUserContractor()) ? usedXxlBonus != 0 : false;

        int warningCount = 3;
        // At three or more showings the message warns about blocking. Otherwise it asks for the
        // code sent to the masked phone when a bonus is used, or shows the phone confirmation
        // text. The second showing, for example, gets the failure title and a normal message.
        String messageText = (mRetryCount >= warningCount) ? getString(R.string.order_confirm_sms_block_next) : (bonusPanelNotEmpty) ?
                getString(R.string.order_confirm_sms_code_text).replace("{phone}", u.getSecurePhone()) :
                getString(R.string.oder_confirm_phone_text);

        String titleText = (mRetryCount == 1) ? getString(R.string.order_confirm_sms_code_titile) :
                (mRetryCount == warningCount) ? getString(R.string.order_confirm_sms_code_warning_titile) :
                        getString(R.string.code_failure_titile);

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.order_sms_confirm_buttons, null, false);
        TextView message = (TextView) layout.findViewById(R.id.message);

        EditText confirmCode = (EditText) layout.findViewById(R.id.input);

        View okButton = layout.findViewById(R.id.ok);
        View noUseButton = layout.findViewById(R.id.no_use);
        View retryButton = layout.findViewById(R.id.retry);
        View cancelButton = layout.findViewById(R.id.cancel);

        message.setText(messageText);
        builder.setTitle(titleText)
                .setView(layout);

        // Showing the progress dialog replaces this dialog in the alert slot; the entered code is
        // then sent with a fresh confirm.
        okButton.setOnClickListener(view -> {
            showProgressDialog();
            mSmsCode = confirmCode.getText().toString();
            postOrderConfirm();

        });

        // The "no use" button appears only when a bonus would be sent; it zeroes usedXxlBonus so
        // the resent order carries no bonus.
        if (!bonusPanelNotEmpty) {
            noUseButton.setVisibility(View.GONE);
        } else {
            noUseButton.setOnClickListener(view -> {
                showProgressDialog();
                usedXxlBonus = 0;
                postOrderConfirm();
            });
        }

        retryButton.setOnClickListener(view -> {
            showProgressDialog();

            retrySms();
        });

        cancelButton.setOnClickListener(view -> {
            closeCurrentAlert();
        });
        alert = new WeakReference<>(builder.create());
        alert.get().show();
    }

    /**
     * mResending blocks repeated taps. It is cleared when the order-confirm or the resend reply
     * arrives.
     */
    private void retrySms() {
        if (!mResending) {
            mResending = true;
            //Here return text - "ok" or "blocked"
            if (!getGlobals().isUserLoggedIn()) {
                postOrderConfirm();
                return;
            } else {
                getServer().verificationResendCode(
                        mSmsCode,
                        mShop.getId(),
                        ((useXxl.isChecked() && getGlobals().getSelectedContractor().isUserContractor()) ? usedXxlBonus : 0),
                        getGlobals().getLoyalty().isUseOrderLoyalty(),
                        (promoCode.getText().length() == 0) ? null : promoCode.getText().toString(),
                        PhoneNumberFormatter.FormatedNumberToDigital(mPhoneNumberInput.getText().toString()),
                        mFirstLastNameInput.getText().toString().trim(),
                        getGlobals().getBasket().getBasketRows(),
                        new ServerResponseHandler(StringResult.class) {
                            @Override
                            protected void onAnyResult(boolean error, Object result) {
                                mResending = false;
                            }

                            @Override
                            protected void onErrorOrWrongData(boolean error, Object result) {
                                super.onErrorOrWrongData(error, result);
                                closeCurrentAlert();
                            }

                            @Override
                            protected void onSuccess(Object result) {
                                String res = ((StringResult) result).getResult();
                                if (res.equals("ok")) {
                                    showSmsCodeEnterDialog(true);
                                } else if (res.equals("blocked")) {
                                    showBlockedDialog();
                                } else {
                                    closeCurrentAlert();
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * The current alert, usually the progress dialog, is closed first, so when the masked phone is
     * null the method returns with nothing left on screen.
     */
    private void showBlockedDialog() {
        closeCurrentAlert();
        User u = getGlobals().getUser();
        if (u.getSecurePhone() == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        String message = getString(R.string.change_email_blocked_text).replace("{phone}", u.getSecurePhone());

        builder.setTitle(R.string.change_email_blocked_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, (dialogInterface, i) -> closeCurrentAlert());
        alert = new WeakReference<>(builder.create());
        alert.get().show();
    }

    private void closeCurrentAlert() {
        // The weak reference may already be cleared, in which case there is nothing to dismiss.
        if (alert != null && alert.get() != null) {
            alert.get().dismiss();
        }
    }

    public void showProgressDialog() {
        closeCurrentAlert();
        // An indeterminate spinner that takes the alert slot, so the next show method or listener
        // closes it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .content(R.string.please_wait)
                .progress(true, 0);
        alert = new WeakReference<>(builder.build());
        alert.get().show();
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = getActivity().getCurrentFocus();
        // Nothing is hidden when no view has focus.
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Listener activities notified when the order is finished.
     */
    public interface Listener {
        /**
         * This fragment always passes false for isCourier.
         */
        void onOrderFinish(Shop shop, Order order, String when, boolean isCourier);
    }

    /**
     * Receives the loaded XXL bonus value.
     */
    public interface XxlBonusUpdater {
        void updateXxlBonus(int xxlBonus);
    }

    /**
     * Used for the bonus request. Every reply increments mResponseCount, and once it reaches
     * requestCount (1) the hidden content is shown, so the first reply of any kind reveals the
     * form.
     */
    private abstract class mServerResponseHandler extends ServerResponseHandler {

        private mServerResponseHandler(Class resultClass) {
            super(resultClass);
        }

        @Override
        protected void onAnyResult(boolean error, Object result) {
            mResponseCount++;
            int requestCount = 1;
            if (mResponseCount >= requestCount) {
                mContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every order-confirm request, including retries from the SMS dialog, reports here. It resets
     * mResending, as the resend reply does, and is the only place the contractor dropdown is
     * re-enabled.
     */
    ServerResponseHandler listener = new ServerResponseHandler(Order.class) {
        //Any result - close alert and enable contractor dropdown again
        @Override
        protected void onAnyResult(boolean error, Object result) {
            // Clears mResending for retries started from the SMS dialog. The dialog is closed and
            // the dropdown re-enabled only while resumed, because getActivity() is cast to
            // MainActivity.
            super.onAnyResult(error, result);
            //Reset sms resending flag
            mResending = false;
            if (isResumed()) {
                closeCurrentAlert();
                ((MainActivity) getActivity()).getActionBarContractorHelper().setDropdownItemsEnabled(true);
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean error, Object result) {
            // Known ServerError messages map to codes: verification required opens the code
            // dialog, a missing phone opens the no-phone dialog, a 24-hour block opens the block
            // dialog and a wrong code reopens the code dialog. Unknown messages fall back to the
            // base handling. Only replies that are not a ServerError hide the wait text and clear
            // mWaiting.
            if (isResumed()) {
                mContent.setVisibility(View.VISIBLE);
                if (result instanceof ServerError) {
                    ServerError err = (ServerError) result;
                    String errorText = err.getMessage();
                    int code = -1;
                    switch (errorText) {
                        case PHONE_IS_REQUIRED_ERROR:
                            code = 1;
                            break;
                        case PHONE_VERIFICATION_ERROR:
                            code = 0;
                            break;
                        case WRONG_SMS_CODE_ERROR:
                            code = 3;
                            break;
                        case SMS_BLOCKED_FOR_24_HOURS_ERROR:
                            code = 2;
                            break;
                        default:
                            break;
                    }
                    switch (code) {
                        case 0:
                            showSmsCodeEnterDialog(false);
                            break;
                        case 1:
                            showNoPhoneDialog();
                            break;
                        case 2:
                            showBlockedDialog();
                            break;
                        case 3:
                            showSmsCodeEnterDialog(true);
                            break;
                        default:
                            super.onErrorOrWrongData(error, result);
                            break;
                    }
                } else {
                    orderWait.setVisibility(View.GONE);
                    mWaiting = false;
                    super.onErrorOrWrongData(error, result);
                }
            }
        }

        @Override
        protected void onSuccess(Object result) {
            // A non-null status means the order was placed: it is marked confirmed, tagged in
            // analytics and handed to the listener. A null status shows a dialog with a fixed
            // prefix and the server's order message, whose OK button returns home.
            if (result instanceof Order) {
                Order orderResult = (Order) result;
                if (orderResult.getStatus() != null) {
                    //Sending Ga event only if there is no exception
                    isConfirmed = true;
                    Utils.tagEvent(getGlobals().getMainActivity(), Events.MakeAnOrder.makeAnOrder(orderResult));
                    if (isResumed()) {
                        if (orderResult.getStatus() == null) {
                            mContent.setVisibility(View.VISIBLE);
                            DialogUtils.showStdErrorDialog(getActivity(), getString(R.string.error), orderResult.getOrderInfoMsg());
                        }
                    }
                    // Called whether or not the fragment is resumed, passing the date text
                    // computed in onCreateView.
                    mListener.onOrderFinish(mShop, orderResult, mWhen, false);
                } else {
                    new AlertDialog.Builder(getGlobals().getMainActivity())
                            .setMessage("Ошибка при оформлении заказа:\n" + orderResult.getOrderInfoMsg())
                            .setPositiveButton("OK", (dialog, which) -> {
                                dialog.cancel();
                                getGlobals().getMainActivity().goHome();
                            })
                            .create()
                            .show();
                }
            }
        }
    };
}
