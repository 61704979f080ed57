/*
 * Dialog that lists three price tiers and marks the tier that applies to the current user type.
 * Show packs the three prices and a user-type string into the fragment arguments and displays the
 * dialog. build later reads those arguments to fill the captions in the layout. The hosting
 * activity is kept in a static field while the dialog lives and cleared in onDestroy.
 */
package ru.galtavan.mobapp.view.item;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.UDialogFragment;
import ru.galtavan.mobapp.model.Priceable;
import ru.galtavan.mobapp.util.ContractorTypeProvider;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class PricePolicyPopup extends UDialogFragment {

	public static String TAG = "PricePolicyPopup";

	private View mView;
	/**
	 * Set in build and reset to null in onDestroy, so the static reference does not outlast the
	 * dialog.
	 */
	static MainActivity mContext;

	public static void Show(FragmentActivity c, Priceable item, int price1,
			int price2, int price3) {
		PricePolicyPopup dialog = new PricePolicyPopup();
		Bundle args = new Bundle();
		args.putInt("price1", price1);
		args.putInt("price2", price2);
		args.putInt("price3", price3);
		// With no item the user is treated as a retail customer. An item without a user type gets
		// an empty string, which matches none of the three types, so no tier is marked.
		if (item == null) {
			args.putString("user_type", ContractorTypeProvider.ContractorType.RETAIL_CUSTOMER.getTypeValue());
		} else {
			if (item.getUserType() != null) {
				args.putString("user_type", item.getUserType());
			} else {
				args.putString("user_type", "");
			}
		}
		dialog.setArguments(args);
		dialog.setCancelable(true);
		dialog.show(c.getSupportFragmentManager(), TAG);
		// Records the screen for analytics each time the dialog is shown.
		Utils.tagScreen(c,
				new Screens.ScreenMap("PricePolicy", "PricePolicy", true));
	}

	private String getPrice(String priceName) {
		// Reads an int price stored by Show under the given key and formats it for display.
		return PriceFormatter.getFormattedPrice(getArguments().getInt(priceName));
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		builder.setTitle(getString(R.string.price_policy));
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.f_price_policy, null);
		mContext = (MainActivity) getActivity();
		String userType = getArguments().getString("user_type");
		// The placeholder in each caption is replaced by the "your price" text only for the tier
		// matching the user type, and removed otherwise. For example, a regular customer gets the
		// marker on the second caption alone.
		String price1cap = getString(R.string.price_policy_1).replace(
				"#price_your",
				userType.equals(ContractorTypeProvider.ContractorType.RETAIL_CUSTOMER.getTypeValue()) ? getString(R.string.price_your)
						: "");
		String price2cap = getString(R.string.price_policy_2).replace(
				"#price_your",
				userType.equals(ContractorTypeProvider.ContractorType.REGULAR_CUSTOMER.getTypeValue()) ? getString(R.string.price_your)
						: "");
		String price3cap = getString(R.string.price_policy_3).replace(
				"#price_your",
				userType.equals(ContractorTypeProvider.ContractorType.FRIEND.getTypeValue()) ? getString(R.string.price_your)
						: "");

		FontsUtils.setTypeface((TextView) mView
				.findViewById(R.id.price_policy_price1));
		FontsUtils.setTypeface((TextView) mView
				.findViewById(R.id.price_policy_price2));
		FontsUtils.setTypeface((TextView) mView
				.findViewById(R.id.price_policy_price3));
		((TextView) mView.findViewById(R.id.price_policy_price1)).setText(Html
				.fromHtml(String.format(price1cap, getPrice("price1"))));
		((TextView) mView.findViewById(R.id.price_policy_price2)).setText(Html
				.fromHtml(String.format(price2cap, getPrice("price2"))));
		((TextView) mView.findViewById(R.id.price_policy_price3)).setText(Html
				.fromHtml(String.format(price3cap, getPrice("price3"))));

		builder.setView(mView);

		return builder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

}
