/*
 * Shows a near full-screen dialog about one shop: map image, location, phone with a call button,
 * customer hours, and buttons to pick up from this shop or change the order. The shop travels in
 * the fragment arguments under "shop". getInstance or setShop stores it, onCreate reads it into
 * mShop, and build inflates the layout and fills it through setContent only when a shop is already
 * present. Subclasses override build, or call setContent later, to adapt the view. The host
 * activity must implement both Listener and Caller, and it gets button clicks and the detach
 * through them.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import java.util.ArrayList;

import ru.galtavan.mobapp.AvailabilityCache;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ShopLocationWidgetLogic;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.UNetworkImageView;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.SquareImageView;
import ru.galtavan.mobapp.view.order.AvailabilityStatusView;
import ru.galtavan.mobapp.view.order.ShopLocationView;

public abstract class ShopDialogFragment extends UDialogFragment {
    public static String TAG = "DeliveryDialogFragment";
    private AvailabilityCache mAvailabilityCache;

    /**
     * Passed unchanged to Listener.onOrderConfirm when the pick-up button is tapped. This class
     * never assigns it, so any value comes from a subclass.
     */
    protected ItemInfoInOrderList mAvailabilityList;

    private Listener mListener;
    private Caller mCaller;

    private View mLayout;

    private TextView mWorkingHours;

    private UNetworkImageView mMap;
    protected Button mTakeFromHere, mOrderChange;
    protected ProgressBar mProgress, mMainProgress;
    protected AvailabilityStatusView mStatusView;
    protected LinearLayout mShopDescription;
    protected ViewGroup mWorkingHoursLayout, mLayoutAvailability, mLayoutTakeFromHere;
    protected Shop mShop;
    protected ScrollView mContent;

    /**
     * Callbacks the host activity receives. onAttach casts the activity to this type and fails if
     * it does not implement it.
     */
    public interface Listener {
        void onDeliveryDialogClose();

        void onOrderConfirm(ArrayList<OrderInfo> list, Shop shop);

        void onOrderChange(Shop shop);
    }

    /**
     * Picks the subclass by isInfoShop, then applies setShop again. Because setShop reuses any
     * existing arguments Bundle, this only overwrites the "shop" entry and keeps other keys the
     * subclass factory set.
     */
    public static ShopDialogFragment getInstance(Shop shop, boolean isInfoShop) {
        ShopDialogFragment dialogFragment;
        if (isInfoShop) {
            dialogFragment = ShopInfoDialogFragment.getInstance(shop);
        } else {
            dialogFragment = DeliveryDialogFragment.getInstance(shop);
        }

        dialogFragment.setShop(shop);
        return dialogFragment;
    }

    /**
     * Reuses the current arguments Bundle when one exists, so keys already placed by a factory
     * survive. It creates a fresh Bundle only when there are no arguments yet.
     */
    protected void setShop(Shop shop) {
        Bundle b;

        if (getArguments() != null) {
            b = getArguments();
        } else {
            b = new Bundle();
        }
        b.putParcelable("shop", shop);
        setArguments(b);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog window to 95% of each screen dimension. This runs in onStart because
        // the dialog window exists by then.
        matchScreen(0.95, 0.95);
    }

    /**
     * Multiplies each display dimension by its fraction and truncates to int. For example, a
     * 1080x1920 screen with 0.95 and 0.95 gives a 1026x1824 window.
     */
    private void matchScreen(double widthPercent, double heightPercent) {
        DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        Window window = getDialog().getWindow();
        window.setLayout((int) (width * widthPercent), (int) (height * heightPercent));
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        mLayout = getActivity().getLayoutInflater().inflate(R.layout.f_delivery_dialog, null);
        mShopDescription = (LinearLayout) mLayout.findViewById(R.id.shop_description);
        mWorkingHours = (TextView) mLayout.findViewById(R.id.working_hours);
        mWorkingHoursLayout = (ViewGroup) mLayout.findViewById(R.id.working_hours_layout);
        mLayoutAvailability = (ViewGroup) mLayout.findViewById(R.id.layout_availability);
        mLayoutTakeFromHere = (ViewGroup) mLayout.findViewById(R.id.layout_take_from_here);
        mProgress = (ProgressBar) mLayout.findViewById(R.id.progress);
        mMainProgress = (ProgressBar) mLayout.findViewById(R.id.main_progress);
        mContent = (ScrollView) mLayout.findViewById(R.id.main_data);
        mMap = (SquareImageView) mLayout.findViewById(R.id.map);
        mStatusView = (AvailabilityStatusView) mLayout.findViewById(R.id.status);

        // Without a shop the views stay unfilled. ShopInfoDialogFragment fetches the shop in that
        // case and calls setContent itself.
        if (mShop != null) {
            setContent();
        }

        builder.setView(mLayout);

        return builder;
    }

    /**
     * Fills the views from mShop. mShop must be non-null, and build must have run first so that
     * mLayout and the cached views are set.
     */
    protected void setContent() {
        ShopLocationView shopLocView = (ShopLocationView) mLayout.findViewById(R.id.shop_location);

        // An empty or null map URL hides the image instead of loading it.
        if (!TextUtils.isEmpty(mShop.getMapUrl())) {
            mMap.setImageUrl(mShop.getMapUrl(), getImageLoader());
        } else {
            mMap.setVisibility(View.GONE);
        }

        CityHelper cityHelper = new CityHelper(getGlobals().getCityList());
        shopLocView.setShopLocation(ShopLocationWidgetLogic.buildStandardShopLocation(mShop, mShop.getId(), cityHelper), false);
        ((TextView) mLayout.findViewById(R.id.phone)).setText(mShop.getPhone());

        mLayout.findViewById(R.id.call_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaller.openDialDialog(mShop.getPhone());
            }
        });
        shopLocView.setStatusImageShown(View.GONE);

        // Customer hours are HTML text. When they are absent, the hours block keeps the visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(mShop.getHoursCustomers())) {
            mWorkingHoursLayout.setVisibility(View.VISIBLE);
            mWorkingHours.setText(Html.fromHtml(mShop.getHoursCustomers()));
        }

        mTakeFromHere = (Button) mLayout.findViewById(R.id.take_from_here);
        mTakeFromHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, tags the store confirmation event as complete, and then hands
                // the availability list and the shop to the activity.
                dismiss();
                Events.EventMap event = new Events.EventMap("Interactions", "click", "confirmStore");
                event.setComplete(true);
                Utils.tagEvent(getActivity(), event);
                mListener.onOrderConfirm(mAvailabilityList, mShop);
            }
        });

        mOrderChange = (Button) mLayout.findViewById(R.id.order_change);
        mOrderChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderChange(mShop);
            }
        });

        // Scrolls back to the top and swaps the main spinner for the content. This matters when
        // setContent runs after an asynchronous load.
        mContent.scrollTo(0, 0);
        mMainProgress.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both interfaces are required. A failing cast is rethrown with a message naming the
        // activity and the expected interfaces.
        try {
            mListener = (Listener) getActivity();
            mCaller = (Caller) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ShopDialogFragment.Listener, Caller");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logD(TAG, "onDetach");
        // Tells the activity the dialog is gone on each detach, whichever button or action closed
        // it.
        mListener.onDeliveryDialogClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the shop stored by setShop. For a fragment built only with a shop id the key is
        // absent, so mShop stays null.
        mShop = getArguments().getParcelable("shop");
    }
}
