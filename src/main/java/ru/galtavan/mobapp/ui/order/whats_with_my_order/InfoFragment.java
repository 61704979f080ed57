/*
 * Shows the status details of one order looked up by its id. The id arrives in the arguments, and
 * onViewCreated either calls getOrderStatus or, when no load is needed, fills the views from the
 * held mOrder if they are not yet configured. On success the title and fields are filled. An order
 * with no id is handled as an empty response: it shows an error and navigates back. A
 * ResourceNotFoundProblem error hides the content and shows a dialog. The host activity must
 * implement Caller, which opens a dial dialog for the shop phone, and tapping the address opens a
 * shop info dialog.
 */
package ru.galtavan.mobapp.ui.order.whats_with_my_order;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.Caller;
import ru.galtavan.mobapp.fragment.FragmentHelper;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.PriceFormatter;

public class InfoFragment extends UDataServiceFragment {

    public final static String ORDER_ID_KEY = "order_id";

    private Order mOrder;

    private Caller mCaller;

    private TextView mAvailableForTextView;
    private TextView mOrderAddress;
    private TextView mOrderStatus;
    private TextView mAvailabilityDateTextView;
    private TextView mSumTextView;
    private TextView mDeliveryType;
    private TextView mPhoneTextView;
    private View mPhoneLayout;
    private View mProgressView;
    private View layout;

    public static InfoFragment newInstance(String orderId) {
        InfoFragment f = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_ID_KEY, orderId);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getTitle() {
        // Until the order is loaded, the title is the raw id from the arguments; after that it is
        // the label built from the id and the formatted order date.
        return isDataLoaded()
                ? getString(R.string.order_label_template, mOrder.getId(), mOrder.getFormattedOrderDate())
                : getArguments().getString(ORDER_ID_KEY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is checked at attach time, so an unsuitable host fails at once with a clear
        // message rather than on the first phone tap.
        try {
            mCaller = (Caller) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                + " must implement Caller");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so mProgressView and the other views used by both branches
        // are already found.
        if(requiresLoading()) {
            requestOrderInfo(getArguments().getString(ORDER_ID_KEY));
        } else {
            if(!isViewConfigured()) {
                initViewWithData(mOrder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.f_whats_with_my_order_info, container, false);

        mAvailableForTextView   = (TextView) layout.findViewById(R.id.available_for);
        mOrderAddress = (TextView) layout.findViewById(R.id.order_address);
        mOrderStatus = (TextView) layout.findViewById(R.id.status);
        mAvailabilityDateTextView = (TextView) layout.findViewById(R.id.order_when);
        mSumTextView = (TextView) layout.findViewById(R.id.sum);
        mDeliveryType = (TextView) layout.findViewById(R.id.pickup);
        mPhoneTextView = (TextView) layout.findViewById(R.id.phone);
        mPhoneLayout = layout.findViewById(R.id.call_me);
        mProgressView = layout.findViewById(R.id.loading);

        return  layout;
    }

    /**
     * Fields come from the order parameter and the title from mOrder; both callers pass mOrder, so
     * they are the same object.
     */
    private void initViewWithData(Order order){
        updateTitle(getString(R.string.order_label_template, mOrder.getId(), mOrder.getFormattedOrderDate()));

        mAvailabilityDateTextView.setText(order.getFormattedStorageDueToDate());
        mOrderStatus.setText(order.getFormattedStatus());
        // The storage-until date is placed into the string resource and the result is parsed as
        // HTML, so the resource may carry markup.
        mAvailableForTextView.setText(Html.fromHtml(String.format(getString(R.string.order_available_for),
                order.getFormattedStorageUntilDate())));
        FontsUtils.setTypeface(mSumTextView);
        mSumTextView.setText(PriceFormatter.getFormattedPrice(order.getPrice()));

        initPhoneLayout(order);
        initAddressLayout();

        // Delivery orders show the delivery address and hide the call-me and map rows; other
        // orders show the basket address and leave the delivery-type text as laid out.
        if(mOrder.getCartInfo().getDeliveryInfo() != null) {
            mDeliveryType.setText(R.string.delivery);
            mOrderAddress.setText(mOrder.getCartInfo().getDeliveryInfo().address);

            layout.findViewById(R.id.call_me).setVisibility(View.GONE);
            layout.findViewById(R.id.address_on_map).setVisibility(View.GONE);
        } else {
            mOrderAddress.setText(order.getBasketAddress());
        }
    }

    private void initAddressLayout() {
        // Uses getView(), so it works only once the view exists; both callers run from
        // onViewCreated or after a getView() null check.
        getView().findViewById(R.id.order_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopInfoDialogFragment
                        .getInstance(mOrder.getCartInfo().getShopId())
                        .show(getActivity().getSupportFragmentManager(), ShopInfoDialogFragment.TAG);
            }
        });
    }

    private void initPhoneLayout(Order order) {
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mOrder at click time, not the order passed to initPhoneLayout.
                mCaller.openDialDialog(mOrder.getShopPhone());
            }
        });
        mPhoneTextView.setText(order.getShopPhone());
    }

    private void requestOrderInfo(String orderId){
        // The in-progress flag and spinner are set before the request and cleared in onAnyResult.
        setIsLoadInProgress(true);
        mProgressView.setVisibility(View.VISIBLE);
        getServer().getOrderStatus(orderId, new ServerResponseHandler(Order.class) {

            @Override
            protected void onSuccess(Object result) {
                // The loaded flag and mOrder are stored even when the view is gone; only the UI
                // update waits on getView().
                setIsDataLoaded(true);
                mOrder = (Order) result;

                if(getView() != null) {
                    // A response without an id is treated as empty: an error is shown and the
                    // screen is closed.
                    if (mOrder.getId() != null) {
                        FragmentHelper helper = mFragmentHelper;
                        helper.setActionBarTitle(getString(R.string.order_label_template, mOrder.getId(), mOrder.getFormattedOrderDate()));
                        initViewWithData(mOrder);
                    } else {
                        ErrorHandler.showError(R.string.server_error, "пустой ответ от сервера");
                        getActivity().onBackPressed();
                    }
                }
            }

            @Override
            protected void onAnyResult(boolean success, Object result) {
                super.onAnyResult(success, result);
                // Runs for every outcome, so the spinner is hidden and the in-progress flag
                // cleared after both success and failure.
                mProgressView.setVisibility(View.GONE);
                setIsLoadInProgress(false);
            }

            @Override
            protected void onErrorOrWrongData(boolean success, Object result) {
                // Only a not-found error received while attached gets this dialog; the content is
                // hidden first so an empty form does not show behind it. Any other error falls
                // through to the base handling.
                if(result instanceof ServerError
                        && ((ServerError) result).getException().equals("ResourceNotFoundProblem")
                        && !isDetached()) {
                    if (getView() != null) {
                        getView().setVisibility(View.INVISIBLE);
                    }
                    DialogUtils.showStdErrorDialog(getActivity(),
                            getString(R.string.server_error),
                            getString(R.string.order_with_provided_id_doesnt_exist));
                } else {
                    super.onErrorOrWrongData(success, result);
                }
            }
        });
    }
}
