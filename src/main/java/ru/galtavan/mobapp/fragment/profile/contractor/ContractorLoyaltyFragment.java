/*
 * Shows the terms of a loyalty participation and re-renders them once a fresh copy arrives from
 * the server. onCreateView caches the views, renders the Participation argument at once, and then
 * asks the global Loyalty for current data behind a progress dialog that every callback and
 * onDestroyView dismiss. setDataToView is the only renderer, and it runs for both the argument and
 * the reply. It closes the screen when loyalty is neither active nor expired. For an expired
 * participation it shows the previous one returned by getPreviousNPL. It picks which row groups
 * are visible from the status string and formats each value, using fallbacks when tariff, options
 * or multipliers are missing.
 */
package ru.galtavan.mobapp.fragment.profile.contractor;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.participation.LoyaltyOptions;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.model.participation.Tariff;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;

public class ContractorLoyaltyFragment extends UDataServiceFragment {

    private final String PARTICIPATION_ARG = "participation";

    private TextView titleText;
    private TextView conditionMoneyText;
    private TextView conditionDateText;
    private TextView volumeText;
    private TextView activeTimeText;
    private TextView profitText;
    private TextView payText;
    private TextView reservationTimeText;
    private TextView moneyBackText;
    private TextView totalOrdersText;
    private TextView totalPriceText;
    private TextView totalDiscountText;
    private TextView totalBonusesText;
    private TextView purpleText;
    private TextView orangeText;
    private TextView greenText;
    private TextView zvooqText;
    private TextView bookmateText;
    private ViewGroup conditionLayout;
    private ViewGroup conditionDayLayout;
    private ViewGroup volumeLayout;
    private ViewGroup activeTimeLayout;
    private ViewGroup payLayout;
    private ViewGroup reservationLayout;
    private ViewGroup moneyBackLayout;
    private ViewGroup profitUsageLayout;
    private ViewGroup smileLayout;
    private ViewGroup subscriptionLayout;
    private ViewGroup resultLayout;
    /**
     * Captured in initView before any colour change, so setDataToView can undo the expired red
     * when a later render is not expired.
     */
    private ColorStateList defaultTextColor;
    private TextView expiredText;
    /**
     * Kept in a field only so onDestroyView can dismiss a dialog that is still showing when the
     * screen goes away.
     */
    private ProgressDialog progressDialog;

    /**
     * The participation may be null, for example when ContractorDetailsFragment has not stored one
     * yet. setDataToView then renders nothing and waits for the server reply.
     */
    public void init(Participation participation, String titleToolbar) {
        final Bundle args = new Bundle();
        args.putSerializable(PARTICIPATION_ARG, participation);
        setArguments(titleToolbar, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contractor_loyalty, container, false);

        initView(view);
        final Participation participation = (Participation) getArguments().getSerializable(PARTICIPATION_ARG);
        // The first render uses the argument so the screen is filled while the request runs. It
        // may already pop this screen if that loyalty is neither active nor expired.
        setDataToView(participation);

        // Shown on every view creation. Each of the three listener callbacks dismisses it, and so
        // does onDestroyView when the screen goes first.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        // The listener captures the local variable, and onDestroyView uses the field, so both
        // refer to the same dialog.
        this.progressDialog = progressDialog;
        progressDialog.setMessage(getString(R.string.prepearing));
        progressDialog.show();
        Loyalty.OnParticipationListener participationListener = new Loyalty.OnParticipationListener() {
            @Override
            public void OnParticipationIsObtained(Participation participation) {
                // A screen left before the reply came renders nothing.
                if (isAdded())
                    setDataToView(participation);
                // The dialog is dismissed whether or not the reply was rendered.
                progressDialog.dismiss();
            }

            @Override
            public void OnParticipationError() {
                progressDialog.dismiss();
            }

            @Override
            public void OnLoyaltyUnavailable() {
                progressDialog.dismiss();
            }
        };
        // The user's own participation may be null, and its contractor id is then compared as 0.
        Participation userParticipation = getGlobals().getLoyalty().getParticipation();
        // Requests the argument's contractor by id only when it differs from the user's own. For
        // example, argument contractor 42 against user contractor 7 fetches 42. A null argument or
        // equal ids fetch the user's own participation.
        if (participation != null && participation.getContractorId() != (userParticipation != null ? userParticipation.getContractorId() : 0)) {
            getGlobals().getLoyalty().getParticipationFromServer(participation.getContractorId(), getServer(), participationListener);
        } else {
            getGlobals().getLoyalty().getParticipationFromServer(getServer(), participationListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the case where the screen is left before any listener callback has dismissed the
        // dialog.
        progressDialog.dismiss();
    }

    /**
     * Must run before setDataToView, which writes into every field set here.
     */
    private void initView(View view) {
        expiredText = (TextView) view.findViewById(R.id.contractor_loyalty_expired_title);
        titleText = (TextView) view.findViewById(R.id.contractor_loyalty_title);
        conditionMoneyText = (TextView) view.findViewById(R.id.contractor_loyalty_condition_money);
        conditionDateText = (TextView) view.findViewById(R.id.contractor_loyalty_condition_date);
        volumeText = (TextView) view.findViewById(R.id.contractor_loyalty_volume_money);
        activeTimeText = (TextView) view.findViewById(R.id.contractor_loyalty_active_time_date);
        profitText = (TextView) view.findViewById(R.id.contractor_loyalty_profit_value);
        payText = (TextView) view.findViewById(R.id.contractor_loyalty_pay_value);
        reservationTimeText = (TextView) view.findViewById(R.id.contractor_loyalty_reservation_time_date);
        moneyBackText = (TextView) view.findViewById(R.id.contractor_loyalty_money_back_date);
        totalOrdersText = (TextView) view.findViewById(R.id.contractor_loyalty_results_orders_count);
        totalPriceText = (TextView) view.findViewById(R.id.contractor_loyalty_results_total_price);
        totalDiscountText = (TextView) view.findViewById(R.id.contractor_loyalty_results_total_discount);
        totalBonusesText = (TextView) view.findViewById(R.id.contractor_loyalty_results_total_bonuses);
        purpleText = (TextView) view.findViewById(R.id.contractor_loyalty_purple_value);
        orangeText = (TextView) view.findViewById(R.id.contractor_loyalty_orange_value);
        greenText = (TextView) view.findViewById(R.id.contractor_loyalty_green_value);
        zvooqText = (TextView) view.findViewById(R.id.contractor_loyalty_zvooq_value);
        bookmateText = (TextView) view.findViewById(R.id.contractor_loyalty_bookmate_value);
        conditionLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_condition_layout);
        conditionDayLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_condition_day_layout);
        volumeLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_volume_layout);
        activeTimeLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_active_time_layout);
        payLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_pay_layout);
        reservationLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_reservation_layout);
        moneyBackLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_money_back_layout);
        profitUsageLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_profit_usage_layout);
        smileLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_smile_layout);
        subscriptionLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_subscription_layout);
        resultLayout = (ViewGroup) view.findViewById(R.id.contractor_loyalty_results_layout);
        defaultTextColor = conditionDateText.getTextColors();
        FontsUtils.setTypeface(conditionMoneyText);
        FontsUtils.setTypeface(volumeText);
        FontsUtils.setTypeface(totalPriceText);
        FontsUtils.setTypeface(totalDiscountText);
        FontsUtils.setTypeface(totalBonusesText);
    }

    /**
     * Safe to call repeatedly on the same views. Every text is overwritten, and visibility and
     * colour are set again on each call.
     */
    private void setDataToView(Participation participation) {
        if (participation == null) {
            return;
        }
        Loyalty loyalty = getGlobals().getLoyalty();
        boolean isActivated = loyalty.isLoyaltyActivated(participation);
        boolean isExpired = loyalty.isLoyaltyExpired(participation);
        if (!isActivated && !isExpired) {
            // Closes this screen and skips rendering when the loyalty is neither active nor
            // expired. This can happen on the argument render or on the server render.
            mFragmentHelper.popBackStack(1);
            return;
        }
        if (isExpired) {
            // For an expired participation, every value below, including the status used for
            // visibility, comes from the participation returned by getPreviousNPL.
            participation = participation.getPreviousNPL();
        }

        setViewVisibility(participation.getStatus());

        Tariff tariff = participation.getTariff();
        LoyaltyOptions loyaltyOptions = participation.getLoyaltyOptions();
        // Falls back from a non-empty tariff name to a non-empty participation name, and then to
        // an empty string inside the formatted title.
        String tariffName = tariff != null && !TextUtils.isEmpty(tariff.getName()) ? tariff.getName() :
                !TextUtils.isEmpty(participation.getName()) ? participation.getName() :
                        "";
        String loyaltyProgramName = String.format(getString(R.string.loyalty_contractor_program_name), tariffName);
        int balanceLimit = LoyaltyUtils.getBalanceLimit(participation.getProgramTotalPrice(), participation.getReleasedVal());
        // A limit of -1 is shown as the unlimited text instead of a price. The same rule applies
        // to the program total below.
        String fromMoneyText = balanceLimit == -1 ? getString(R.string.loyalty_contractor_unlimited) : PriceFormatter.getFormattedPrice(balanceLimit);
        String leaveDate = LoyaltyUtils.getDays(getContext(), LoyaltyUtils.getLeaveDay(participation.getToDate()));
        String profit = loyaltyOptions != null ? loyaltyOptions.getBonusTitle() :
                getString(R.string.loyalty_not_available);
        String pay = loyaltyOptions != null ? loyaltyOptions.getPaymentMethodTitle() :
                getString(R.string.loyalty_not_available);
        String activeTimeString = LoyaltyUtils.getMonth(getContext(), participation.getProgramPeriod());
        int program_total_price = participation.getProgramTotalPrice();
        String toMoneyText = program_total_price == -1 ? getString(R.string.loyalty_contractor_unlimited) : PriceFormatter.getFormattedPrice(program_total_price);
        // Without loyalty options, 0 is passed to getDays for both the reservation and money-back
        // periods.
        String reservationTime = LoyaltyUtils.getDays(getContext(), loyaltyOptions != null ? loyaltyOptions.getReservationPeriodId() : 0);
        String moneyBackTime = LoyaltyUtils.getDays(getContext(), loyaltyOptions != null ? loyaltyOptions.getMoneyBackId() : 0);
        String zvooq = loyaltyOptions != null && loyaltyOptions.getSubscriptionId() == 1 ? getString(R.string.yes) : getString(R.string.no);
        String bookmate = loyaltyOptions != null && loyaltyOptions.getSubscriptionId() == 1 ? getString(R.string.yes) : getString(R.string.no);
        int totalPrice = 0;
        int totalDiscount = 0;
        int totalBonuses = 0;
        String totalPriceString = PriceFormatter.getFormattedPrice(totalPrice);
        String totalDiscountString = PriceFormatter.getFormattedPrice(totalDiscount);
        String totalBonusesString = PriceFormatter.getFormattedPrice(totalBonuses);
        // Missing multipliers render as 0, which shows as "0%".
        float purpleMultiplier = participation.getMultipliers() != null ? participation.getMultipliers().getPURPLE() : 0;
        float orangeMultiplier = participation.getMultipliers() != null ? participation.getMultipliers().getORANGE() : 0;
        float greenMultiplier = participation.getMultipliers() != null ? participation.getMultipliers().getGREEN() : 0;
        // Whole values drop the fraction, so 2.0 prints "2" and 1.5 prints "1.5". The "%s%%"
        // format below then turns them into "2%" and "1.5%".
        String purpleString = purpleMultiplier % 1 == 0 ? String.valueOf((int) purpleMultiplier) : String.valueOf(purpleMultiplier);
        String orangeString = orangeMultiplier % 1 == 0 ? String.valueOf((int) orangeMultiplier) : String.valueOf(orangeMultiplier);
        String greenString = greenMultiplier % 1 == 0 ? String.valueOf((int) greenMultiplier) : String.valueOf(greenMultiplier);
        titleText.setText(loyaltyProgramName);
        conditionMoneyText.setText(String.format(Locale.getDefault(), "%s", fromMoneyText));
        conditionDateText.setText(String.format(Locale.getDefault(), "%s", leaveDate));
        profitText.setText(String.format(Locale.getDefault(), "%s", profit));
        payText.setText(pay);
        activeTimeText.setText(String.format(Locale.getDefault(), "%s", activeTimeString));
        volumeText.setText(String.format(Locale.getDefault(), "%s", toMoneyText));
        reservationTimeText.setText(String.format(Locale.getDefault(), "%s", reservationTime));
        moneyBackText.setText(String.format(Locale.getDefault(), "%s", moneyBackTime));
        totalOrdersText.setText(String.valueOf("0"));
        totalPriceText.setText(totalPriceString);
        totalDiscountText.setText(totalDiscountString);
        totalBonusesText.setText(totalBonusesString);
        purpleText.setText(String.format(Locale.getDefault(), "%s%%", purpleString));
        orangeText.setText(String.format(Locale.getDefault(), "%s%%", orangeString));
        greenText.setText(String.format(Locale.getDefault(), "%s%%", greenString));
        zvooqText.setText(zvooq);
        bookmateText.setText(bookmate);
        // The colour is always set on both paths, because the same view may have been rendered red
        // by an earlier call.
        if (isExpired) {
            conditionDateText.setTextColor(ContextCompat.getColor(getContext(), R.color.galtavan_red));
        } else {
            conditionDateText.setTextColor(defaultTextColor);
        }
    }

    /**
     * Maps the status to a group number and then to row visibility. ACTIVATED, ON_AGREEMENT and
     * APPROVED show every term row and hide the expired title. CLOSED, TIMEOUT and LIMIT show the
     * expired title and only the condition, day, volume and active-time rows. Both groups hide the
     * results layout. The status must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private boolean setViewVisibility(String loyaltyStatus) {
        boolean mayLoad = true;
        int needViewStatusType;

        switch (loyaltyStatus) {
            case "ACTIVATED":
                needViewStatusType = 0;
                break;
            case "ON_AGREEMENT":
                needViewStatusType = 1;
                break;
            case "APPROVED":
                needViewStatusType = 2;
                break;
            case "CLOSED":
                needViewStatusType = 3;
                break;
            case "TIMEOUT":
                needViewStatusType = 4;
                break;
            case "LIMIT":
                needViewStatusType = 5;
                break;
            // Any unknown status maps to -1 and falls to the default branch of the second switch.
            default:
                needViewStatusType = -1;
                break;
        }
        switch (needViewStatusType) {
            case 0:
            case 1:
            case 2:
                expiredText.setVisibility(View.GONE);
                conditionLayout.setVisibility(View.VISIBLE);
                conditionDayLayout.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.VISIBLE);
                activeTimeLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                reservationLayout.setVisibility(View.VISIBLE);
                moneyBackLayout.setVisibility(View.VISIBLE);
                profitUsageLayout.setVisibility(View.VISIBLE);
                smileLayout.setVisibility(View.VISIBLE);
                subscriptionLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
                expiredText.setVisibility(View.VISIBLE);
                conditionLayout.setVisibility(View.VISIBLE);
                conditionDayLayout.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.VISIBLE);
                activeTimeLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                reservationLayout.setVisibility(View.GONE);
                moneyBackLayout.setVisibility(View.GONE);
                profitUsageLayout.setVisibility(View.GONE);
                smileLayout.setVisibility(View.GONE);
                subscriptionLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            default:
                // An unknown status leaves every visibility as the layout or a previous render
                // left it, and returns false.
                mayLoad = false;
        }

        return mayLoad;
    }
}
