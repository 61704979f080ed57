/*
 * Shows a placed order from the Order, Shop and date text passed as arguments: number, date,
 * pickup address, phone, contractor, sums and notification phone. Tapping the phone asks the
 * Caller to dial, tapping the address opens the shop info dialog, and the main-page button calls
 * Listener.goHome. The host activity must implement both Listener and Caller.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.util.PriceFormatter;

public class OrderFinishFragment extends UDataServiceFragment {

    private Listener mListener;
    private Caller mCaller;

    /**
     * The date text is the one the confirm screen computed; it is stored under the key "when" and
     * shown unchanged.
     */
    public static OrderFinishFragment getInstance(String title, Order order, Shop shop, String when) {
        OrderFinishFragment fragment = new OrderFinishFragment();

        Bundle args = new Bundle();
        args.putParcelable("confirmed_order", order);
        args.putParcelable("shop", shop);
        args.putString("when", when);
        fragment.setArguments(title, args);

        return fragment;
    }

    public interface Listener {
        public void goHome();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts share one try, so a host missing either interface fails at attach.
        try {
            mListener = (Listener) activity;
            mCaller = (Caller) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OrderFinish.Listener, Caller");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_order_finish, container, false);

        final Order confirmedOrder = getArguments().getParcelable("confirmed_order");
        final Shop shop = (Shop) getArguments().getParcelable("shop");

        ((TextView) layout.findViewById(R.id.order_number)).setText(getString(R.string.order_no) + confirmedOrder.getFormattedId());
        ((TextView) layout.findViewById(R.id.order_date)).setText(getString(R.string.from) +confirmedOrder.getFormattedOrderDate());
        ((TextView)layout.findViewById(R.id.order_address)).setText(
                "г. " + new CityHelper(
                        getGlobals().getCityList()
                ).findCity(
                        shop.getCityId()
                ).getName() + " " + shop.getBasketAddress()
        );
        ((TextView)layout.findViewById(R.id.order_when)).setText(getArguments().getString("when"));
        ((TextView)layout.findViewById(R.id.phone)).setText(shop.getPhone());
        layout.findViewById(R.id.call_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaller.openDialDialog(shop.getPhone());
            }
        });

        layout.findViewById(R.id.order_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopInfoDialogFragment.getInstance(shop).show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG);
            }
        });

        List<Contractor> contractorList = getGlobals().getContractorList();
        // The contractor row shows only when the order carries a contractor id equal to the id of
        // a contractor in the user's list; for example, id 12 matches the contractor with id 12,
        // and no match hides the row.
        if (confirmedOrder.getCartInfo().getContractorId() != null) {
            Contractor appliedContractor = null;
            for (Contractor contractor : contractorList) {
                if (contractor.id == Integer.valueOf(confirmedOrder.getCartInfo().getContractorId())) {
                    appliedContractor = contractor;
                    break;
                }
            }
            if (appliedContractor != null) {
                layout.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.contractor)).setText(appliedContractor.name);
            } else {
                layout.findViewById(R.id.contractor_group).setVisibility(View.GONE);
            }
        } else {
            layout.findViewById(R.id.contractor_group).setVisibility(View.GONE);
        }

        ((TextView)layout.findViewById(R.id.order_sum)).setText(Html.fromHtml(String.format(
                getString(R.string.order_sum),
                PriceFormatter.getFormattedPrice(
                        // сумма заказа с учетом спасннных ХХЛ бонусов
                        confirmedOrder.getPrice() + confirmedOrder.getCartInfo().getXxlBonus()
                )
        )));
        // The order sum adds the cart's XXL bonus to the paid price, for example 900 plus 100
        // shows 1000 while cost shows 900; the spent bonus fills both bonus lines, and the
        // acquired bonus fills the will-be-enrolled line.
        int xxlBonusAcquired = confirmedOrder.getAcquiredXxlBonus();
        ((TextView)layout.findViewById(R.id.xxl_bonus_sum)).setText(Html.fromHtml(String.format(getString(R.string.xxl_bonus_sum), PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getXXLBonusSpent()))));
        ((TextView) layout.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost), PriceFormatter.getFormattedPrice(confirmedOrder.getPrice()))));
        ((TextView)layout.findViewById(R.id.spent)).setText(Html.fromHtml(String.format(getString(R.string.spent), PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getXXLBonusSpent()))));
        ((TextView)layout.findViewById(R.id.will_enrolled)).setText(Html.fromHtml(String.format(getString(R.string.will_enrolled), PriceFormatter.getFormattedPrice(xxlBonusAcquired))));
        ((TextView)layout.findViewById(R.id.phone_for_notifications)).setText(confirmedOrder.getCartInfo().getFormattedPhone());
        // Leaving this screen is left to the host through goHome.
        layout.findViewById(R.id.go_to_mainpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goHome();
            }
        });

        return layout;
    }

}
