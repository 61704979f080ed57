/*
 * Shows a breakdown of an item's prices under the loyalty program: a base row, a start-to-first
 * price difference, a registration difference, a loyalty amount or bonuses, and totals.
 * onCreateView reads the item from the arguments and the global state from the application.
 * initView then fills the rows from the item's prices. It hides rows depending on whether loyalty
 * is activated, the user is logged in but not activated, or not logged in. Both buttons simply
 * dismiss the dialog.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.GlobalStateImp;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;

public class LoyaltyDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private static final String ITEM_EXTRA = "item_extra";
    private static final String GSI_EXTRA = "npl_extra";

    private Item item;
    private GlobalState mGlobalState;

    /**
     * Only the item goes into the arguments. onCreateView reads it back under ITEM_EXTRA.
     */
    public static LoyaltyDialog newInstance(Item item, GlobalStateImp gsi) {
        LoyaltyDialog fragment = new LoyaltyDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ITEM_EXTRA, item);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_loyalty_dialog, container, false);

        item = (Item) getArguments().getParcelable(ITEM_EXTRA);
        // The global state is read from the application object, so the activity's application
        // context must be a UApplication.
        mGlobalState = ((UApplication) getActivity().getApplicationContext()).getGlobalState();

        initView(view);

        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.dialog_loyalty_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_loyalty_details).setOnClickListener(this);

        View layDescription = view.findViewById(R.id.dialog_loyalty_description_layout);
        View layBase = view.findViewById(R.id.dialog_loyalty_base_layout);
        View layAction = view.findViewById(R.id.dialog_loyalty_action_layout);
        View layTotalNotLogin = view.findViewById(R.id.dialog_loyalty_total_not_login_layout);
        View layRegistration = view.findViewById(R.id.dialog_loyalty_login_layout);
        View layTotalLogin = view.findViewById(R.id.dialog_loyalty_total_login_layout);
        View layLoyalty = view.findViewById(R.id.dialog_loyalty_layout);
        View layBonus = view.findViewById(R.id.dialog_loyalty_bonuses_layout);
        View layTotal = view.findViewById(R.id.dialog_loyalty_total_layout);
        View layTheoryTotal = view.findViewById(R.id.dialog_loyalty_theory_total_layout);

        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_loyalty_title);
        TextView tvBase = (TextView) view.findViewById(R.id.dialog_loyalty_base_price);
        TextView tvAction = (TextView) view.findViewById(R.id.dialog_loyalty_action_price);
        TextView tvTotalNotLogin = (TextView) view.findViewById(R.id.dialog_loyalty_total_not_login_price);
        TextView tvRegistration = (TextView) view.findViewById(R.id.dialog_loyalty_registration_price);
        final TextView tvTotalLogin = (TextView) view.findViewById(R.id.dialog_loyalty_total_login_price);
        TextView tvLoyalty = (TextView) view.findViewById(R.id.dialog_loyalty_price);
        TextView tvBonuses = (TextView) view.findViewById(R.id.dialog_loyalty_bonuses);
        TextView tvTotal = (TextView) view.findViewById(R.id.dialog_loyalty_total_price);
        TextView tvTheoryTotal = (TextView) view.findViewById(R.id.dialog_loyalty_theory_total_price);
        TextView tvFirst = (TextView) view.findViewById(R.id.dialog_loyalty_first_text);

        FontsUtils.setTypeface(tvBase);
        FontsUtils.setTypeface(tvAction);
        FontsUtils.setTypeface(tvTotalNotLogin);
        FontsUtils.setTypeface(tvRegistration);
        FontsUtils.setTypeface(tvTotalLogin);
        FontsUtils.setTypeface(tvLoyalty);
        FontsUtils.setTypeface(tvBonuses);
        FontsUtils.setTypeface(tvTotal);
        FontsUtils.setTypeface(tvTheoryTotal);
        FontsUtils.setTypeface(tvFirst);

        // Both the title and the first line choose the contractor or the user wording based on
        // isLegalPerson.
        tvTitle.setText(String.format(getString(R.string.loyalty_program_title),
                getString(mGlobalState.getLoyalty().isLegalPerson() ?
                        R.string.loyalty_contractor_short_quoted_title :
                        R.string.loyalty_user_short_quoted_title)));
        tvFirst.setText(String.format(getString(R.string.loyalty_program_discount),
                getString(mGlobalState.getLoyalty().isLegalPerson() ?
                        R.string.loyalty_contractor_short_title :
                        R.string.loyalty_user_short_second_title)));

        double startPrice = item.getStartPrice();
        double firstPrice = item.getFirstPrice();
        // The second price is truncated through intValue, so 199.9 becomes 199.0 before it is used
        // in the differences below.
        double secondPrice = item.getSecondPrice().intValue();
        double loyaltyPrice = item.getLoyaltyPrice();
        int discount = LoyaltyUtils.getLoyaltyDiscount(item.getSecondPrice(), item.getCategoryColor());
        // The loyalty amount is the second price minus the loyalty price, floored at 0, and it is
        // 0 when no positive loyalty price exists. With a second price of 1000, a loyalty price of
        // 950 gives 50 and a loyalty price of 1100 gives 0.
        double loyaltyAmount = item.getLoyaltyPrice() > 0 ? Math.max(secondPrice - loyaltyPrice, 0) : 0;
        double bonusAmount = item.getXxlBonus();

        // Base block
        if (startPrice > 0 && startPrice > firstPrice) {
            // The difference row appears only when a positive start price exceeds the first price.
            // A start of 1200 and a first of 1000 shows 200, with a base of 1200. Otherwise the
            // row is hidden and the base shows the first price.
            tvAction.setText(PriceFormatter.getFormattedPrice(startPrice - firstPrice));
            tvBase.setText(PriceFormatter.getFormattedPrice(startPrice));
        } else {
            layAction.setVisibility(View.GONE);
            tvBase.setText(PriceFormatter.getFormattedPrice(firstPrice));
        }

        // Registration block
        double registrationAmount = firstPrice - secondPrice;
        // The registration row shows the drop from the first to the second price; for example,
        // 1000 and 950 give 50. It is hidden when the drop is zero or negative.
        if (registrationAmount > 0) {
            tvRegistration.setText(PriceFormatter.getFormattedPrice(registrationAmount));
        } else {
            layRegistration.setVisibility(View.GONE);
        }

        // Loyalty block
        if (mGlobalState.getLoyalty().isLoyaltyActivated()) {
            // With loyalty activated, the description and both not-activated total rows are
            // hidden. The loyalty row appears only for a positive loyalty amount.
            layDescription.setVisibility(View.GONE);
            layTotalNotLogin.setVisibility(View.GONE);
            layTotalLogin.setVisibility(View.GONE);
            layTheoryTotal.setVisibility(View.GONE);

            layLoyalty.setVisibility(loyaltyAmount > 0 ? View.VISIBLE : View.GONE);

            // Bonuses box
            if (mGlobalState.getLoyalty().isLegalPerson()) {
                layBonus.setVisibility(bonusAmount > 0 ? View.VISIBLE : View.GONE);

                // For legal persons, a bonus id of 1 shows bonuses in place of the loyalty row,
                // and 2 keeps both rows, each shown only for a positive amount. Any other id hides
                // bonuses.
                int participation = mGlobalState.getLoyalty().getParticipation().getLoyaltyOptions().getBonusId();
                if (participation == 1) {
                    layLoyalty.setVisibility(View.GONE);
                    tvBonuses.setText(PriceFormatter.getFormattedPrice(bonusAmount));
                } else if (participation == 2) {
                    tvBonuses.setText(PriceFormatter.getFormattedPrice(bonusAmount));
                } else {
                    layBonus.setVisibility(View.GONE);
                }
            } else {
                layBonus.setVisibility(View.GONE);
            }

            tvLoyalty.setText(PriceFormatter.getFormattedPrice(loyaltyAmount));
            // The total is the loyalty price, or the second price when no positive loyalty price
            // is set.
            tvTotal.setText(PriceFormatter.getFormattedPrice(loyaltyPrice > 0 ? loyaltyPrice : secondPrice));

        } else if(mGlobalState.isUserLoggedIn()) {
            // When logged in without activated loyalty, the loyalty row shows the LoyaltyUtils
            // discount. The logged-in total is the second price, and the theory total subtracts
            // the discount, so 1000 minus 70 gives 930.
            layBonus.setVisibility(View.GONE);
            layTotalNotLogin.setVisibility(View.GONE);

            tvLoyalty.setText(PriceFormatter.getFormattedPrice((double) discount));
            layTotal.setVisibility(View.GONE);

            tvTotalLogin.setText(PriceFormatter.getFormattedPrice(secondPrice));
            tvTheoryTotal.setText(PriceFormatter.getFormattedPrice(secondPrice - discount));

        } else {
            // When not logged in, this branch matches the logged-in one, except that the shown
            // total is the first price instead of the second.
            layBonus.setVisibility(View.GONE);
            layTotalLogin.setVisibility(View.GONE);

            tvLoyalty.setText(PriceFormatter.getFormattedPrice((double) discount));
            layTotal.setVisibility(View.GONE);

            tvTotalNotLogin.setText(PriceFormatter.getFormattedPrice(firstPrice));
            tvTheoryTotal.setText(PriceFormatter.getFormattedPrice(secondPrice - discount));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons do the same thing: they close the dialog.
            case R.id.dialog_loyalty_ok:
                dismiss();
                break;
            case R.id.dialog_loyalty_details:
                dismiss();
                break;
        }
    }
}
