/*
 * Shows the confirmation screen after a delivery order has been placed. getInstance packs the
 * confirmed order and the delivery price into the arguments. onFirstCreate reads them back and
 * tags the analytics screen with a copy of the basket items. onCreateView then asks for the basket
 * to be cleared and fills the summary from the order, the loyalty settings and the contractor
 * list. onCreateView dereferences confirmedOrder, so it relies on onFirstCreate having set that
 * field first.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class DeliveryFinishFragment extends UDataServiceFragment implements ActionbarTitleProvider {

	/**
	 * The argument keys must match the ones read back in onFirstCreate.
	 */
	public static DeliveryFinishFragment getInstance(ConfirmedOrder confirmedOrder, String deliveryPrice) {
		DeliveryFinishFragment fragment = new DeliveryFinishFragment();
		Bundle args = new Bundle();
		args.putParcelable("confirmed_order", confirmedOrder);
		args.putString("delivery_cost", deliveryPrice);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stays null until onFirstCreate reads it from the arguments.
	 */
	ConfirmedOrder confirmedOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_delivery_order_finish, container, false);

		// This runs on every view creation, not only once, so a recreated view posts the clear
		// event again.
		EventBus.getDefault().post(new BasketEvents.BasketClearEvent());

		// The contractor row needs both conditions: more than one contractor and a selected
		// contractor whose id is not 0. With a single contractor the row is hidden.
		if (getGlobals().getContractorList().size() > 1 && getGlobals().getSelectedContractor().id != 0) {
			layout.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);
		} else {
			layout.findViewById(R.id.contractor_group).setVisibility(View.GONE);
		}

		// Legal persons never see the bonus block, whatever the loyalty branch below decides.
		if (getGlobals().getLoyalty().isLegalPerson()) {
			layout.findViewById(R.id.order_finish_bonus).setVisibility(View.GONE);
		}
		View discountTaxLayout = layout.findViewById(R.id.discount_tax_layout);
		View discountTaxLine = layout.findViewById(R.id.discount_tax_separate_line);
		View xxlBonusSumLayout = layout.findViewById(R.id.xxl_bonus_layout);
		View xxlBonusSumLine = layout.findViewById(R.id.xxl_bonus_line);
		TextView xxlBonusSumText = (TextView)layout.findViewById(R.id.xxl_bonus_sum_cost);
		TextView discountTaxText = (TextView)layout.findViewById(R.id.discount_tax);
		TextView discountTax = (TextView)layout.findViewById(R.id.discount_tax_cost);
		FontsUtils.setTypeface(discountTax);
		FontsUtils.setTypeface(xxlBonusSumText);

		if (getGlobals().getLoyalty().isUseOrderLoyalty()) {
			int xxlBonus = confirmedOrder.getAcquiredXxlBonus();
			// This is the discount net of the fee, floored at zero. For example, a discount of 500
			// and a fee of 700 gives 0, not -200.
			double bblDiscount = Math.max(confirmedOrder.getBblDiscount() - confirmedOrder.getBblFee(), 0);
			// For legal persons, each row is shown only when its amount is positive.
			if (getGlobals().getLoyalty().isLegalPerson()) {
				if (xxlBonus > 0) {
					xxlBonusSumLayout.setVisibility(View.VISIBLE);
					xxlBonusSumLine.setVisibility(View.VISIBLE);
					xxlBonusSumText.setText(PriceFormatter.getFormattedPrice(xxlBonus));
				} else {
					xxlBonusSumLayout.setVisibility(View.GONE);
					xxlBonusSumLine.setVisibility(View.GONE);
				}
				if (bblDiscount > 0) {
					discountTaxLayout.setVisibility(View.VISIBLE);
					discountTaxLine.setVisibility(View.VISIBLE);
					discountTaxText.setText(getString(R.string.discount_contractor_cut));
					discountTax.setText(PriceFormatter.getFormattedPrice(Double.valueOf(bblDiscount)));
				} else {
					discountTaxLayout.setVisibility(View.GONE);
					discountTaxLine.setVisibility(View.GONE);
				}
			} else {
				// For other customers the discount row is always shown, even when the net discount
				// is 0, and the bonus row is always hidden.
				discountTaxLayout.setVisibility(View.VISIBLE);
				discountTaxLine.setVisibility(View.VISIBLE);
				xxlBonusSumLayout.setVisibility(View.GONE);
				xxlBonusSumLine.setVisibility(View.GONE);
				discountTaxText.setText(getString(R.string.discount_tax_cut));
				discountTax.setText(PriceFormatter.getFormattedPrice(Double.valueOf(bblDiscount)));
			}
		} else {
			// Without order loyalty, both optional rows and their separator lines are hidden.
			discountTaxLayout.setVisibility(View.GONE);
			discountTaxLine.setVisibility(View.GONE);
			xxlBonusSumLayout.setVisibility(View.GONE);
			xxlBonusSumLine.setVisibility(View.GONE);
		}
		((TextView) layout.findViewById(R.id.mode)).setText(confirmedOrder.getCartInfo().getDeliveryInfo().getTariff().getTitle());
		((TextView) layout.findViewById(R.id.order_number)).setText(getString(R.string.order_no, confirmedOrder.getId()));
		((TextView) layout.findViewById(R.id.order_date)).setText(getString(R.string.from, confirmedOrder.getOrderDate()));
		((TextView) layout.findViewById(R.id.order_address)).setText(
			confirmedOrder.getCartInfo().getDeliveryInfo().getCity() + confirmedOrder.getCartInfo().getDeliveryInfo().getAddress());
		((TextView) layout.findViewById(R.id.when)).setText(confirmedOrder.getFormattedOrderDate());
		((TextView) layout.findViewById(R.id.phone_for_notifications))
				.setText(confirmedOrder.getCartInfo().getFormattedPhone());
		// The acquired bonus feeds the will_enrolled line. The xxl_bonus_sum and spent lines use
		// the cart's bonus instead.
		int xxlBonusSumTextInt = confirmedOrder.getAcquiredXxlBonus();
		((TextView) layout.findViewById(R.id.xxl_bonus_sum))
				.setText(Html.fromHtml(String.format(getString(R.string.xxl_bonus_sum),
					PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getXxlBonus().intValue()))));

		FontsUtils.setTypeface((TextView) layout.findViewById(R.id.order_cost));
		// The net change is not clamped here. The ternary adds it only when it is positive. For
		// example, a price of 10000 with discount 300 and fee 100 shows 10200; with fee 400 it
		// shows 10000.
		int bblChange = confirmedOrder.getBblDiscount() - confirmedOrder.getBblFee();
		((TextView) layout.findViewById(R.id.order_cost)).setText(PriceFormatter.getFormattedPrice(confirmedOrder.getPrice().intValue() + (bblChange <= 0 ? 0 : bblChange)));
		// The delivery sum is the cost of the tariff's first interval, so an empty intervals array
		// would throw.
		FontsUtils.setTypeface((TextView) layout.findViewById(R.id.delivery_sum));
		((TextView) layout.findViewById(R.id.delivery_sum)).setText(PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getDeliveryInfo().getTariff().getIntervals()[0].cost));
		FontsUtils.setTypeface((TextView) layout.findViewById(R.id.cost));
		// The first interval's cost is added to the total only when liftingCost is non-zero. With
		// a liftingCost of 0 the total is getPriceTotal alone.
		int priceTotalNumber = confirmedOrder.getCartInfo().getDeliveryInfo().liftingCost == 0 ? confirmedOrder.getPriceTotal().intValue() : confirmedOrder.getPriceTotal().intValue() + confirmedOrder.getCartInfo().getDeliveryInfo().getTariff().getIntervals()[0].cost;
		((TextView) layout.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost),
			PriceFormatter.getFormattedPrice(priceTotalNumber))));
		FontsUtils.setTypeface((TextView) layout.findViewById(R.id.spent));
		((TextView) layout.findViewById(R.id.spent)).setText(Html.fromHtml(String.format(getString(R.string.spent),
			PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getXxlBonus().intValue()))));
		FontsUtils.setTypeface((TextView) layout.findViewById(R.id.will_enrolled));
		((TextView) layout.findViewById(R.id.will_enrolled)).setText(Html.fromHtml(String.format(getString(R.string.will_enrolled),
			PriceFormatter.getFormattedPrice(xxlBonusSumTextInt))));
		((TextView) layout.findViewById(R.id.phone_for_notifications)).setText(confirmedOrder.getCartInfo().getFormattedPhone());
		// The button returns the user to the home screen through cancel.
		layout.findViewById(R.id.go_to_mainpage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		return layout;
	}

	/**
	 * The cast assumes the host is a MainActivity; any other host throws ClassCastException.
	 */
	public void cancel() {
		((MainActivity) getActivity()).goHome();
	}

	@Override
	public String getTitle() {
		return getString(R.string.ordered);
	}

	@Override
	public void onFirstCreate() {
		super.onFirstCreate();
		// Reads the fragment's own arguments, which getInstance filled.
		confirmedOrder = getArguments().getParcelable("confirmed_order");
		String confirmedDeliveryPrice = getArguments().getString("delivery_cost");
		// The basket items are copied into a new list at the moment of tagging.
		Utils.tagScreen(getActivity(), Screens.DeliveryThankYouMap.from(getGlobals(), confirmedOrder, new ArrayList<>(getGlobals().getBasket().getItems()), confirmedDeliveryPrice));
	}
}
