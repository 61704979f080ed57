/*
 * Shows the confirmation screen for a placed order. The getInstance factory packs the confirmed
 * order, the shop and a ready-made time text into the arguments, and onAttach requires the host
 * activity to implement both Listener and Caller. onCreateView reads those arguments back, tags
 * the screen for analytics and posts a basket-clear event. It then fills the order number, date,
 * shop address, contractor, totals and the discount and bonus rows. The call button dials through
 * Caller, the address row opens a shop info dialog, and the home button hands control to
 * Listener.goHome.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.fragment.Caller;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class OrderFinishFragment extends DisabledDrawerPannelsFragment {
    private static final String ORDER_ARG = "confirmed_order";
    private static final String SHOP_ARG = "shop";
    private static final String WHEN_ARG = "when";

    private Caller mCaller;

    public Listener mListener;

    /**
     * The when string is shown verbatim in the order_when view, so the caller must pass text that
     * is already formatted; onCreateView reads every argument back, so the fragment must be built
     * here rather than with a bare constructor.
     */
    public static OrderFinishFragment getInstance (String title, Order confirmedOrder, Shop shop, String when) {
        OrderFinishFragment f = new OrderFinishFragment();
        Bundle args = new Bundle();
        args.putParcelable(ORDER_ARG, confirmedOrder);
        args.putParcelable(SHOP_ARG, shop);
        args.putString(WHEN_ARG, when);
        f.setArguments(title, args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting at attach time makes a host without these interfaces fail at once with a
        // readable message, instead of failing later inside a click handler.
        try {
            mListener = (Listener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OrderFinish.Listener");
        }
        try {
            mCaller = (Caller)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Caller");
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Shop shop = getArguments().getParcelable(SHOP_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.f_order_finish, container, false);
        final Order confirmedOrder = getArguments().getParcelable(ORDER_ARG);
        Utils.tagScreen(getActivity(),
                Screens.ThankYouMap.from(confirmedOrder, getGlobals()));
        // The event is posted from onCreateView, so it fires each time the view is rebuilt, not
        // once per order.
        EventBus.getDefault().post(new BasketEvents.BasketClearEvent());
        final Shop shop = (Shop)getArguments().getParcelable(SHOP_ARG);

        // Legal persons never see the bonus section.
        if (getGlobals().getLoyalty().isLegalPerson()) {
            v.findViewById(R.id.order_finish_bonus_title).setVisibility(View.GONE);
            v.findViewById(R.id.order_finish_bonus_line).setVisibility(View.GONE);
            v.findViewById(R.id.order_finish_bonus_layout).setVisibility(View.GONE);
        }

        View discountLayout = v.findViewById(R.id.discount_tax_layout);
        View discountSplitter = v.findViewById(R.id.discount_tax_separate_line);
        View bonusSpent = v.findViewById(R.id.xxl_bonus_layout);
        View bonusSplitter = v.findViewById(R.id.xxl_bonus_line);

        TextView discountTaxView = (TextView) v.findViewById(R.id.discount_tax);
        TextView discountTaxCostView = (TextView) v.findViewById(R.id.discount_tax_cost);
        TextView xxlBonusSumCostView = (TextView) v.findViewById(R.id.xxl_bonus_sum_cost);

        FontsUtils.setTypeface(discountTaxCostView);
        FontsUtils.setTypeface(xxlBonusSumCostView);

        // When loyalty is off, every discount and bonus row is hidden. For a legal person, each
        // row is shown only when its value is positive, and the discount uses the contractor
        // label. For anyone else, the discount row is always shown with the tax label, even at
        // zero, and the bonus row is hidden.
        if (getGlobals().getLoyalty().isUseOrderLoyalty()) {
            int enrolled = confirmedOrder.getAcquiredXxlBonus();
            // The fee is taken off the discount and the result is floored at zero, e.g. discount
            // 300 and fee 120 give 180, while discount 100 and fee 150 give 0.
            double discount = Math.max(confirmedOrder.getBblDiscount() - confirmedOrder.getBblFee(), 0);
            if (getGlobals().getLoyalty().isLegalPerson()) {
                if (enrolled > 0) {
                    bonusSpent.setVisibility(View.VISIBLE);
                    bonusSplitter.setVisibility(View.VISIBLE);
                    xxlBonusSumCostView.setText(PriceFormatter.getFormattedPrice(enrolled));
                } else {
                    bonusSpent.setVisibility(View.GONE);
                    bonusSplitter.setVisibility(View.GONE);
                }

                if (discount > 0) {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountSplitter.setVisibility(View.VISIBLE);
                    discountTaxView.setText(getString(R.string.discount_contractor_cut));
                    discountTaxCostView.setText(PriceFormatter.getFormattedPrice(discount));
                } else {
                    discountLayout.setVisibility(View.GONE);
                    discountSplitter.setVisibility(View.GONE);
                }

            } else {
                discountLayout.setVisibility(View.VISIBLE);
                discountSplitter.setVisibility(View.VISIBLE);
                bonusSpent.setVisibility(View.GONE);
                bonusSplitter.setVisibility(View.GONE);

                discountTaxView.setText(getString(R.string.discount_tax_cut));
                discountTaxCostView.setText(PriceFormatter.getFormattedPrice(discount));
            }
        } else {
            discountLayout.setVisibility(View.GONE);
            discountSplitter.setVisibility(View.GONE);
            bonusSpent.setVisibility(View.GONE);
            bonusSplitter.setVisibility(View.GONE);
        }

        TextView orderNumber = (TextView)v.findViewById(R.id.order_number);
        orderNumber.setText(getString(R.string.order_no, confirmedOrder.getFormattedId()));
        TextView orderDate = (TextView)v.findViewById(R.id.order_date);
        orderDate.setText(getString(R.string.from, confirmedOrder.getFormattedOrderDate()));
        TextView orderAddress = (TextView)v.findViewById(R.id.order_address);
        // The city name comes from looking up the shop's city id in the global city list, and the
        // shop's basket address is appended to it.
        orderAddress.setText(getString(R.string.city_shop_address,
                new CityHelper(getGlobals().getCityList()).findCity(shop.getCityId()).getName(),
                shop.getBasketAddress()));
        TextView orderWhen = (TextView)v.findViewById(R.id.order_when);
        orderWhen.setText(getArguments().getString(WHEN_ARG));
        ((TextView)v.findViewById(R.id.phone)).setText(shop.getPhone());
        // Both lambdas capture the final shop, so they act on the shop from the arguments, not on
        // any later selection.
        v.findViewById(R.id.call_me).setOnClickListener(
                v1 -> mCaller.openDialDialog(shop.getPhone())
        );
        v.findViewById(R.id.order_address_layout).setOnClickListener(
                v1 -> ShopInfoDialogFragment.getInstance(shop)
                        .show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG)
        );

        List<Contractor> contractorList = getGlobals().getContractorList();
        // With no cart info, contractor_group keeps whatever visibility the layout gives it.
        if (confirmedOrder.getCartInfo() != null) {
            if (confirmedOrder.getCartInfo().getContractorId() != null) {
                Contractor c = null;
                for (Contractor cc : contractorList) {
                    // The contractor id is a string parsed with Integer.valueOf, so a non-numeric
                    // id throws NumberFormatException here; the loop stops at the first contractor
                    // whose id matches.
                    if (cc.id == Integer.valueOf(confirmedOrder.getCartInfo().getContractorId())) {
                        c = cc;
                        break;
                    }
                }
                if (c != null) {
                    v.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.contractor)).setText(c.name);
                }else {
                    v.findViewById(R.id.contractor_group).setVisibility(View.GONE);
                }
            } else {
                v.findViewById(R.id.contractor_group).setVisibility(View.GONE);
            }
        }

        TextView tmpView = (TextView)v.findViewById(R.id.order_sum);
        FontsUtils.setTypeface(tmpView);
        tmpView.setText(R.string.order_sum);

        tmpView = (TextView)v.findViewById(R.id.xxl_bonus_sum);
        confirmedOrder.getAcquiredXxlBonus();

        FontsUtils.setTypeface(tmpView);
        // Legal persons get the contractor bonus label and everyone else the plain bonus-sum
        // label, which matches the split used for the rows above.
        String xxlBonusSum = getGlobals().getLoyalty().isLegalPerson() ? getString(R.string.bonuses_contractor_cut): getString(R.string.xxl_bonus_sum);
        tmpView.setText(xxlBonusSum);

        tmpView = (TextView)v.findViewById(R.id.cost);
        FontsUtils.setTypeface(tmpView);
        tmpView.setText(
                Html.fromHtml(String.format(getString(R.string.cost),
                        PriceFormatter.getFormattedPrice(confirmedOrder.getPrice())))
        );

        tmpView = (TextView)v.findViewById(R.id.order_sum_cost);
        FontsUtils.setTypeface(tmpView);
        // The order sum adds back the positive part of discount minus fee, e.g. price 1000,
        // discount 200 and fee 50 show 1150, while a fee above the discount shows just 1000.
        int discount = confirmedOrder.getBblDiscount() - confirmedOrder.getBblFee();
        tmpView.setText(
                PriceFormatter.getFormattedPrice(confirmedOrder.getPrice() + (discount > 0 ? discount : 0))
        );

        tmpView = (TextView)v.findViewById(R.id.spent_cost);
        FontsUtils.setTypeface(tmpView);
        // Without cart info the spent amount keeps the layout's default text.
        if (confirmedOrder.getCartInfo() != null) {
            tmpView.setText(
                    PriceFormatter.getFormattedPrice(confirmedOrder.getCartInfo().getXXLBonusSpent())
            );
        }


        tmpView = (TextView)v.findViewById(R.id.will_enrolled_cost);

        FontsUtils.setTypeface(tmpView);
        tmpView.setText(
                PriceFormatter.getFormattedPrice(confirmedOrder.getAcquiredXxlBonus())
        );

        tmpView = (TextView)v.findViewById(R.id.spent);
        FontsUtils.setTypeface(tmpView);
        tmpView.setText(R.string.spent);

        tmpView = (TextView)v.findViewById(R.id.will_enrolled);
        FontsUtils.setTypeface(tmpView);
        tmpView.setText(R.string.will_enrolled);

        // The notification phone and customer name also come only from cart info and are left
        // untouched when it is absent.
        if (confirmedOrder.getCartInfo() != null) {
            ((TextView)v.findViewById(R.id.phone_for_notifications))
                    .setText(confirmedOrder.getCartInfo().getFormattedPhone());

            ((TextView)v.findViewById(R.id.first_and_last_name))
                    .setText(confirmedOrder.getCartInfo().getName());
        }

        v.findViewById(R.id.go_to_mainpage).setOnClickListener(
                (view) -> mListener.goHome()
        );

        return v;
    }

    /**
     * Implemented by the host activity, which decides what going home means after an order is
     * finished.
     */
    public interface Listener {
        void goHome();
    }
}
