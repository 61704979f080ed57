/*
 * Shows the user's loyalty program details screen: it fills its labels from the participation
 * already held by the global Loyalty object, then asks the server for a fresh participation behind
 * a progress dialog and fills them again when the answer arrives while the fragment is resumed.
 * onCreateView must bind the views through initView before getParticipation runs, since that
 * method writes to every bound field. getParticipation picks which record to show (the current
 * one, or the previous one once the program has expired), and setViewVisibility chooses which
 * sections of the layout appear for that record's status. The progress dialog is kept in a field
 * so onDestroyView can close it if the view goes away first.
 */
package ru.galtavan.mobapp.fragment.profile.loyalty;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.participation.LoyaltyOptions;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.model.participation.Tariff;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;

public class LoyaltyDetailsFragment extends UDataServiceFragment {
    private TextView loyaltyTitle;
    private TextView balanceOfLimitText;
    private TextView balanceOfDayText;
    private ViewGroup conditionLayout;
    private ViewGroup conditionDayLayout;
    private TextView profitText;
    private TextView priceText;
    private TextView durationText;
    private TextView purchaseLimitText;
    private TextView reservationTimeText;
    private TextView moneyBackText;
    private TextView totalOrdersText;
    private TextView totalPriceText;
    private TextView totalDiscountText;
    private TextView purpleLevelText;
    private TextView orangeLevelText;
    private TextView greenLevelText;
    private ViewGroup profitLayout;
    private ViewGroup priceLayout;
    private ViewGroup durationLayout;
    private ViewGroup purchaseLimitLayout;
    private ViewGroup reservationLayout;
    private ViewGroup moneyBackLayout;
    private ViewGroup smileLayout;
    private ViewGroup resultLayout;
    private TextView expiredText;
    
    /**
     * Text color of the days-left label as inflated; restored when a refreshed participation is no
     * longer expired, so the red set for an expired one does not stick.
     */
    private ColorStateList defaultTextColor;

    private ProgressDialog progressDialog;

    /**
     * Stores the user id under the "user_id" key and hands the server value to setArguments
     * together with that bundle.
     */
    public static LoyaltyDetailsFragment getInstance(String server, int uid) {
        LoyaltyDetailsFragment f = new LoyaltyDetailsFragment();
        Bundle data = new Bundle();
        data.putInt("user_id", uid);
        f.setArguments(server, data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_profile_loyalty_program_levels_list, container, false);
        initView(v);

        // Fills the views from the participation already held by the Loyalty object before the
        // server request below is started.
        getParticipation();

        final ProgressDialog dialog = new ProgressDialog(getContext());
        // Kept in a field as well as in the final local so onDestroyView can dismiss it if the
        // view is torn down before any callback fires.
        progressDialog = dialog;
        dialog.setMessage(getString(R.string.prepearing));
        dialog.show();
        Loyalty loyalty = getGlobals().getLoyalty();
        loyalty.getParticipationFromServer(getServer(), new Loyalty.OnParticipationListener() {
            @Override
            public void OnParticipationIsObtained(Participation participation) {
                // The views are refreshed only while the fragment is resumed and the server
                // returned a participation; the dialog is closed in every callback whatever the
                // outcome.
                if(isResumed() && participation != null){
                    getParticipation();
                }
                dialog.dismiss();
            }

            @Override
            public void OnParticipationError() {
                dialog.dismiss();
            }

            @Override
            public void OnLoyaltyUnavailable() {
                dialog.dismiss();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    private void initView(View v) {
        expiredText = (TextView) v.findViewById(R.id.loyalty_expired_title);
        loyaltyTitle = (TextView) v.findViewById(R.id.loyalty_title);
        balanceOfLimitText = (TextView) v.findViewById(R.id.loyalty_condition_money);
        balanceOfDayText = (TextView) v.findViewById(R.id.loyalty_condition_date);
        profitText = (TextView) v.findViewById(R.id.loyalty_details_profit);
        priceText = (TextView) v.findViewById(R.id.loyalty_details_price);
        durationText = (TextView) v.findViewById(R.id.loyalty_details_duration);
        purchaseLimitText = (TextView) v.findViewById(R.id.loyalty_details_purchase_limit);
        reservationTimeText = (TextView) v.findViewById(R.id.loyalty_details_reservation_time);
        moneyBackText = (TextView) v.findViewById(R.id.loyalty_details_money_back);
        totalOrdersText = (TextView) v.findViewById(R.id.loyalty_results_orders_count);
        totalPriceText = (TextView) v.findViewById(R.id.loyalty_results_total_price);
        totalDiscountText = (TextView) v.findViewById(R.id.loyalty_results_total_discount);
        purpleLevelText = (TextView) v.findViewById(R.id.loyalty_discount_purple_value);
        orangeLevelText = (TextView) v.findViewById(R.id.loyalty_discount_orange_value);
        greenLevelText = (TextView) v.findViewById(R.id.loyalty_discount_green_value);
        conditionLayout = (ViewGroup) v.findViewById(R.id.loyalty_condition_layout);
        conditionDayLayout = (ViewGroup) v.findViewById(R.id.loyalty_condition_day_layout);
        profitLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_profit_layout);
        priceLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_price_layout);
        durationLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_duration_layout);
        purchaseLimitLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_purchase_limit_layout);
        reservationLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_reservation_time_layout);
        moneyBackLayout = (ViewGroup) v.findViewById(R.id.loyalty_details_money_back_layout);
        smileLayout = (ViewGroup) v.findViewById(R.id.loyalty_smile_layout);
        resultLayout = (ViewGroup) v.findViewById(R.id.loyalty_results_layout);
        
        // Captured before any text color change so getParticipation can restore it later.
        defaultTextColor = balanceOfDayText.getTextColors();
        
        // The custom typeface goes only to the labels that receive PriceFormatter output.
        FontsUtils.setTypeface(balanceOfLimitText);
        FontsUtils.setTypeface(profitText);
        FontsUtils.setTypeface(priceText);
        FontsUtils.setTypeface(purchaseLimitText);
        FontsUtils.setTypeface(totalPriceText);
        FontsUtils.setTypeface(totalDiscountText);
    }
    
    /**
     * Reads the participation from the global Loyalty object and writes every detail label. The
     * activation and expiry checks both run on the current participation; when neither holds, the
     * fragment pops one entry off the back stack and writes nothing. Called from onCreateView and
     * again when the server returns a fresh participation.
     */
    private void getParticipation() {
        Loyalty loyalty = getGlobals().getLoyalty();
        Participation participation = getGlobals().getLoyalty().getParticipation();

        boolean active = loyalty.isLoyaltyActivated(participation);
        boolean expired = loyalty.isLoyaltyExpired(participation);
        
        if (!(active || expired)) {
            mFragmentHelper.popBackStack(1);
            return;
        }
        
        // An expired participation is not shown itself: its previous record from getPreviousNPL
        // supplies the status, tariff, limits and dates for the rest of this method.
        participation = expired ? participation.getPreviousNPL() : participation;
        setViewVisibility(participation.getStatus());
        
        Tariff tariff = participation.getTariff();
        LoyaltyOptions options = participation.getLoyaltyOptions();
        
        // The name falls back in order: tariff name, then participation name, then the generic
        // short title string; for example a tariff with an empty name and a participation named
        // "Gold" gives "Gold".
        String tariffName = tariff != null && !TextUtils.isEmpty(tariff.getName())
            ? tariff.getName() : !TextUtils.isEmpty(participation.getName())
                ? participation.getName() : getString(R.string.loyalty_user_short_title);
        String title = String.format(getString(R.string.loyalty_user_your_program), tariffName);
        // The remaining balance comes from LoyaltyUtils.getBalanceLimit applied to the program
        // total price and the released value, then formatted as a price.
        String balanceOfLimit = PriceFormatter.getFormattedPrice(
            LoyaltyUtils.getBalanceLimit(
                participation.getProgramTotalPrice(), participation.getReleasedVal()));
        // Days left are computed from the participation's end date and turned into a day-count
        // phrase.
        String leaveDay = LoyaltyUtils.getDays(getContext(), LoyaltyUtils.getLeaveDay(participation.getToDate()));
        // A missing tariff shows zero profit; missing loyalty options likewise give zero days for
        // reservation and money back below.
        String profit = PriceFormatter.getFormattedPrice(tariff != null ? tariff.getMaxDiscount() : 0);
        String price = PriceFormatter.getFormattedPrice(participation.getTariffPrice());
        String duration = LoyaltyUtils.getMonth(getContext(), participation.getProgramPeriod());
        String purchaseLimit = PriceFormatter
                .getFormattedPrice(participation.getProgramTotalPrice());
        String reservationTime = LoyaltyUtils.getDays(getContext(), options != null ? options.getReservationPeriodId() : 0);
        String moneyBackTime = LoyaltyUtils.getDays(getContext(), options != null ? options.getMoneyBackId() : 0);
        
        // The results section is filled with zero values; setViewVisibility hides it for every
        // status it recognises.
        String totalPrice = PriceFormatter.getFormattedPrice(0);
        String totalDiscount = PriceFormatter.getFormattedPrice(0);

        // Without multipliers each level falls back to 0 and is shown as "0%".
        float purpleLevel = participation.getMultipliers() != null ? participation.getMultipliers().getPURPLE() : 0;
        float orangeLevel = participation.getMultipliers() != null ? participation.getMultipliers().getORANGE() : 0;
        float greenLevel = participation.getMultipliers() != null ? participation.getMultipliers().getGREEN() : 0;

        // Whole multipliers are shown without a fractional part
        String purpleMult = purpleLevel % 1 == 0 ? String.valueOf((int) purpleLevel) : String.valueOf(purpleLevel);
        String orangeMult = orangeLevel % 1 == 0 ? String.valueOf((int) orangeLevel) : String.valueOf(orangeLevel);
        String greenMult = greenLevel % 1 == 0 ? String.valueOf((int) greenLevel) : String.valueOf(greenLevel);

        loyaltyTitle.setText(title);
        balanceOfLimitText.setText(balanceOfLimit);
        balanceOfDayText.setText(leaveDay);
        profitText.setText(profit);
        priceText.setText(price);
        durationText.setText(duration);
        purchaseLimitText.setText(purchaseLimit);
        reservationTimeText.setText(reservationTime);
        moneyBackText.setText(moneyBackTime);
        totalOrdersText.setText("0");
        totalPriceText.setText(totalPrice);
        totalDiscountText.setText(totalDiscount);
        // The doubled percent sign prints a literal "%", so a multiplier of 2.0 shows "2%" and 1.5
        // shows "1.5%".
        purpleLevelText.setText(String.format("%s%%", purpleMult));
        orangeLevelText.setText(String.format("%s%%", orangeMult));
        greenLevelText.setText(String.format("%s%%", greenMult));
        
        // Color is set on both branches because this method may run twice on the same views; an
        // expired program shows the days in red, otherwise the color captured in initView returns.
        if (expired) {
            balanceOfDayText.setTextColor(getContext().getResources().getColor(R.color.galtavan_red));
        } else {
            balanceOfDayText.setTextColor(defaultTextColor);
        }
    }

    /**
     * Maps the status string to a small code, then shows or hides sections: ACTIVATED shows every
     * detail section and hides the expired title; CLOSED, TIMEOUT and LIMIT show the expired title
     * and keep only the condition, duration and purchase-limit sections. An unrecognised status
     * stays at -1, changes no visibility and returns false.
     */
    private boolean setViewVisibility(String status) {
        int s = -1;
        switch (status) {
        case "ACTIVATED":
            s = 0;
            break;
        case "TIMEOUT":
            s = 2;
            break;
        case "LIMIT":
            s = 3;
            break;
        case "CLOSED":
            s = 1;
            break;
        }
        
        switch (s) {
        case 0:
                expiredText.setVisibility(View.GONE);
                conditionLayout.setVisibility(View.VISIBLE);
                conditionDayLayout.setVisibility(View.VISIBLE);
                profitLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.VISIBLE);
                purchaseLimitLayout.setVisibility(View.VISIBLE);
                reservationLayout.setVisibility(View.VISIBLE);
                moneyBackLayout.setVisibility(View.VISIBLE);
                smileLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                return true;
                
        case 1: case 2: case 3:
                expiredText.setVisibility(View.VISIBLE);
                conditionLayout.setVisibility(View.VISIBLE);
                conditionDayLayout.setVisibility(View.VISIBLE);
                profitLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);
                purchaseLimitLayout.setVisibility(View.VISIBLE);
                reservationLayout.setVisibility(View.GONE);
                moneyBackLayout.setVisibility(View.GONE);
                smileLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                return true;
        
        }
        
        return false;
    }
}
