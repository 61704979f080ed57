/*
 * Shows the shop dialog as an address and timetable card, hiding the base layout's working-hours,
 * availability and pick-up sections. It can start from a full Shop or from just a shop id. In the
 * id case build finds mShop null, requests the shop from the server, and fills the view when the
 * reply arrives. Timetables for individuals and for companies appear only where the shop has text
 * for them.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.ShopList;
import ru.galtavan.mobapp.server.ServerResponseHandler;

public class ShopInfoDialogFragment extends ShopDialogFragment {
    public static String TAG = "ShopInfoDialogFragment";

    private TextView mTimetableForIndividuals, mTimetableForEntities;

    public static ShopInfoDialogFragment getInstance(Shop shop) {
        ShopInfoDialogFragment dialogFragment = new ShopInfoDialogFragment();
        dialogFragment.setShop(shop);
        return dialogFragment;
    }

    /**
     * Stores only the id under "shopId", so onCreate leaves mShop null and switchToShopAddressMode
     * fetches the shop.
     */
    public static ShopInfoDialogFragment getInstance(int shopId) {
        ShopInfoDialogFragment dialogFragment = new ShopInfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("shopId", shopId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The base build must run first, because it inflates the layout and caches the views this
        // mode hides.
        builder = super.build(builder);
        switchToShopAddressMode();
        return builder;
    }

    private void switchToShopAddressMode() {
        // Hides the sections that only serve ordering and shows the description block that holds
        // the timetables.
        mWorkingHoursLayout.setVisibility(View.GONE);
        mLayoutAvailability.setVisibility(View.GONE);
        mLayoutTakeFromHere.setVisibility(View.GONE);
        mShopDescription.setVisibility(View.VISIBLE);
        mTimetableForIndividuals = (TextView) mShopDescription.findViewById(R.id.timetable_for_individuals);
        mTimetableForEntities = (TextView) mShopDescription.findViewById(R.id.timetable_for_entities);
        if (mShop == null) {
            // Bundle.getInt returns 0 when the key is absent, and that 0 is what is then
            // requested.
            int shopId = getArguments().getInt("shopId");
            getServer().getShopInfo(String.valueOf(shopId), new ServerResponseHandler(ShopList.class) {
                @Override
                protected void onErrorOrWrongData(boolean isError, Object errorResult) {
                    super.onErrorOrWrongData(isError, errorResult);
                    dismiss();
                }

                @Override
                protected void onSuccess(Object result) {
                    // A result of any other type leaves the dialog unchanged.
                    if (result instanceof ShopList) {
                        ShopList shopList = (ShopList) result;
                        // Only the first shop is used. An empty list dismisses the dialog.
                        if (shopList.size() > 0) {
                            mShop = shopList.get(0);
                            setContent();
                            // setContent may have shown the working-hours block, so it is hidden
                            // again for this mode.
                            mWorkingHoursLayout.setVisibility(View.GONE);
                            setTimetablesData(mShop);
                        } else {
                            dismiss();
                        }
                    }
                }
            });
        } else {
            setTimetablesData(mShop);
        }
    }

    /**
     * Shows each timetable row only when its text is non-empty, and hides the whole description
     * when both are empty. For example, customer hours set and company hours empty shows just the
     * individuals row.
     */
    private void setTimetablesData(Shop shop) {
        boolean timetableForIndividualsEmpty = TextUtils.isEmpty(shop.getHoursCustomers());
        if (!timetableForIndividualsEmpty) {
            mShopDescription.findViewById(R.id.individuals_layout).setVisibility(View.VISIBLE);
            mTimetableForIndividuals.setText(Html.fromHtml(shop.getHoursCustomers()));
        }
        boolean timetableForEntitiesEmpty = TextUtils.isEmpty(shop.getHoursCompanies());
        if (!timetableForEntitiesEmpty) {
            mShopDescription.findViewById(R.id.entities_layout).setVisibility(View.VISIBLE);
            mTimetableForEntities.setText(Html.fromHtml(shop.getHoursCompanies()));
        }
        if (timetableForIndividualsEmpty && timetableForEntitiesEmpty) {
            mShopDescription.setVisibility(View.GONE);
        }
    }
}
