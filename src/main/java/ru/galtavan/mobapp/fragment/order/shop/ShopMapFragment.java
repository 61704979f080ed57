/*
 * Requests the shops of the city ids in the arguments from the server in onCreate and draws them
 * in a ShopPinsView under a progress spinner. The server reply and view creation can come in
 * either order, so both end in showShops, which draws only when the view and the shop list both
 * exist. The pins view drops shops without coordinates, projects the rest onto its own pixel size
 * and reports the tapped shop to onShopClick. onDestroyView clears the views, so a reply arriving
 * afterwards is only stored and is drawn by the next onCreateView.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.FragmentHelper;
import ru.galtavan.mobapp.fragment.UMapFragment;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.ShopList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;

/**
 * The shops of the given cities as pins placed by their coordinates. A tap on a pin opens the
 * shop's dialog through the host, as a tap on a row of the shop list does: shop information in
 * shop browser mode, availability of the basket otherwise. The options menu switches back to the
 * list.
 */
public class ShopMapFragment extends UMapFragment implements ActionbarTitleProvider {

    private static final String TAG = "ShopMapFragment";
    private static final String TITLE_KEY = "title";
    private static final String SHOP_BROWSER_MODE_KEY = "shop_browser_mode";
    private static final String CITY_IDS_KEY = "city_ids";

    /**
     * True when the shops are only browsed (shop addresses), false during checkout.
     */
    public boolean shopBrowserMode;

    /**
     * Null until the reply arrives; it is a fragment field, not a view one, so a rebuilt view can
     * show it at once through showShops.
     */
    private ShopList mShops;
    /**
     * Both views exist only between onCreateView and onDestroyView; showShops checks mPinsView for
     * that.
     */
    private ShopPinsView mPinsView;
    private ProgressBar mProgressBar;

    public static ShopMapFragment getInstance(String title, boolean isShopBrowserMode, ArrayList<Integer> cityIds) {
        ShopMapFragment fragment = new ShopMapFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putBoolean(SHOP_BROWSER_MODE_KEY, isShopBrowserMode);
        args.putIntegerArrayList(CITY_IDS_KEY, cityIds);
        fragment.setArguments(args);
        // Set here as well so the field is right before onCreate runs; onCreate reads it again
        // from the arguments, which are what survive recreation of the fragment.
        fragment.shopBrowserMode = isShopBrowserMode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopBrowserMode = getArguments().getBoolean(SHOP_BROWSER_MODE_KEY);
        setHasOptionsMenu(true);
        ArrayList<Integer> cityIds = getArguments().getIntegerArrayList(CITY_IDS_KEY);
        // Null city ids are sent as an empty list. Each onCreate makes a new request, so a
        // recreated fragment asks again.
        getServer().getShopsAsync(cityIds != null ? cityIds : new ArrayList<>(), mShopsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mPinsView = new ShopPinsView(getActivity());
        mPinsView.setListener(this::onShopClick);
        root.addView(mPinsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(getActivity());
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The shops may already be loaded (a reply that came first, or a view rebuilt from the
        // back stack); otherwise the spinner stays until the reply.
        showShops();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later reply's showShops stops at its null check instead of touching a
        // detached view.
        mPinsView = null;
        mProgressBar = null;
    }

    /** MainActivity titles the action bar from the top fragment. */
    @Override
    public String getTitle() {
        return getArguments().getString(TITLE_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the host track this screen as the current one, as UFragment does.
        EventBus.getDefault().post(new MiscEvents.OnFragmentResumeEvent(this));
        String title = getArguments().getString(TITLE_KEY);
        // The title is set directly only when the host implements FragmentHelper; a null title
        // leaves the bar as it is.
        if (title != null && getActivity() instanceof FragmentHelper) {
            ((FragmentHelper) getActivity()).setActionBarTitle(title);
        }
    }

    /**
     * The shop list menu, with the map item swapped for the list item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order_shop_list, menu);
        // findItem returns null for an id the menu does not have, so either item may be absent
        // without a crash.
        MenuItem showMap = menu.findItem(R.id.order_show_shop_map);
        if (showMap != null) {
            showMap.setVisible(false);
        }
        MenuItem showList = menu.findItem(R.id.order_show_shop_list);
        if (showList != null) {
            showList.setVisible(true);
        }
    }

    private final ServerResponseHandler mShopsListener = new ServerResponseHandler(ShopList.class) {
        @Override
        protected void onSuccess(Object data) {
            mShops = (ShopList) data;
            Logger.logD(TAG, "shops received: " + mShops.size());
            showShops();
        }
    };

    private void showShops() {
        // Whichever of the view and the reply comes second does the drawing.
        if (mPinsView == null || mShops == null) {
            return;
        }
        // mProgressBar is non-null here, as it is set and cleared together with mPinsView.
        mProgressBar.setVisibility(View.GONE);
        mPinsView.setShops(mShops);
    }

    private void onShopClick(Shop shop) {
        // A tap is dropped when the host does not implement the listener.
        if (getActivity() instanceof OrderAvailabilityListFragment.Listener) {
            ((OrderAvailabilityListFragment.Listener) getActivity())
                    .onViewShopAvailabilityDialogClick(shop, shopBrowserMode);
        }
    }

    /**
     * Implemented by the method reference to onShopClick given in onCreateView.
     */
    interface OnShopClickListener {
        void onShopClick(Shop shop);
    }

    /**
     * Draws each shop that has coordinates as a pin with its metro station (or address) beside it.
     * The pins are fitted into the view keeping the map's proportions: longitude is scaled by the
     * cosine of the middle latitude, as on an equirectangular map.
     */
    static class ShopPinsView extends View {
        /**
         * Sizes in dp (and sp for the text), turned into pixels with the display density where
         * they are used.
         */
        private static final float PIN_RADIUS_DP = 8;
        private static final float TOUCH_RADIUS_DP = 24;
        private static final float MARGIN_DP = 32;
        private static final float TEXT_SIZE_SP = 12;

        private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Pixels per dp, read once at construction.
         */
        private final float mDensity;
        private final List<Shop> mShops = new ArrayList<>();
        /**
         * mPins.get(i) is the {x, y} screen position of mShops.get(i); placePins rebuilds it
         * whenever the shops or the size change, so both lists have the same length.
         */
        private final List<float[]> mPins = new ArrayList<>();
        private OnShopClickListener mListener;

        ShopPinsView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            mPinPaint.setColor(Color.rgb(237, 34, 18));
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextSize(TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
            setBackgroundColor(Color.rgb(242, 239, 233));
        }

        void setListener(OnShopClickListener listener) {
            mListener = listener;
        }

        void setShops(List<Shop> shops) {
            mShops.clear();
            for (Shop shop : shops) {
                // Shops missing either coordinate are dropped here, so placePins can unbox both
                // values without null checks.
                if (shop.getLatitude() != null && shop.getLongitude() != null) {
                    mShops.add(shop);
                }
            }
            // Placement uses getWidth and getHeight; before layout these are 0, every pin lands at
            // the origin, and onSizeChanged places them again.
            placePins();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Positions are in pixels of this view, so a new size needs a new placement.
            placePins();
        }

        /**
         * Screen position of every shop, in the order of mShops. A single shop, or shops at one
         * spot, end up in the middle.
         */
        private void placePins() {
            mPins.clear();
            if (mShops.isEmpty()) {
                return;
            }
            // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double and
            // would break the maximum for negative coordinates.
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
            for (Shop shop : mShops) {
                minLat = Math.min(minLat, shop.getLatitude());
                maxLat = Math.max(maxLat, shop.getLatitude());
                minLon = Math.min(minLon, shop.getLongitude());
                maxLon = Math.max(maxLon, shop.getLongitude());
            }
            // Example: a middle latitude of 60 degrees gives cos 0.5, so a degree of longitude
            // takes half the width of a degree of latitude.
            double lonScale = Math.cos(Math.toRadians((minLat + maxLat) / 2));
            double spanX = (maxLon - minLon) * lonScale;
            double spanY = maxLat - minLat;
            float margin = MARGIN_DP * mDensity;
            // Area left inside the margins, never negative on a small view.
            float width = Math.max(0, getWidth() - 2 * margin);
            float height = Math.max(0, getHeight() - 2 * margin);
            // The smaller fit keeps the proportions and still fits both directions; a zero span
            // yields MAX_VALUE so it sets no limit. Example: a 1000 by 2000 px area with spans 0.1
            // and 0.05 gives 10000 and 40000 px per degree, and 10000 is used.
            double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            // Both spans are 0 (one shop, or all at one spot): scale 0 puts every pin at the
            // offsets, which are then the centre of the view.
            if (scale == Double.MAX_VALUE) {
                scale = 0;
            }
            // Centres the scaled bounding box. In the example above it is 1000 by 500 px, so
            // offsetX keeps the margin and offsetY is (height - 500) / 2.
            float offsetX = (float) (getWidth() - spanX * scale) / 2;
            float offsetY = (float) (getHeight() - spanY * scale) / 2;
            for (Shop shop : mShops) {
                float x = offsetX + (float) ((shop.getLongitude() - minLon) * lonScale * scale);
                // Measured down from maxLat because screen y grows downward, which puts north at
                // the top.
                float y = offsetY + (float) ((maxLat - shop.getLatitude()) * scale);
                mPins.add(new float[]{x, y});
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float radius = PIN_RADIUS_DP * mDensity;
            for (int i = 0; i < mPins.size(); i++) {
                float[] pin = mPins.get(i);
                canvas.drawCircle(pin[0], pin[1], radius, mPinPaint);
                Shop shop = mShops.get(i);
                // Falls back to the catalog address when there is no metro station; no label is
                // drawn when both are empty.
                String label = !TextUtils.isEmpty(shop.getMetro()) ? shop.getMetro() : shop.getCatalogAddress();
                if (!TextUtils.isEmpty(label)) {
                    // The text starts 1.5 radii right of the pin centre and its baseline is a
                    // third of the text size below the centre, roughly level with the pin.
                    canvas.drawText(label, pin[0] + radius * 1.5f, pin[1] + mTextPaint.getTextSize() / 3, mTextPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for ACTION_DOWN is what makes the view receive the ACTION_UP of the
            // same gesture.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Only the lift position is tested, so a drag that ends on a pin counts as a tap
                // on that pin.
                Shop shop = findShopAt(event.getX(), event.getY());
                if (shop != null && mListener != null) {
                    // performClick lets accessibility services see the tap; it runs only when a
                    // shop was hit and a listener is set.
                    performClick();
                    mListener.onShopClick(shop);
                }
                // Consumed even when no pin was hit.
                return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * The shop whose pin is nearest to (x, y) within the touch radius, or null.
         */
        Shop findShopAt(float x, float y) {
            // Starts at the touch radius so only pins within it count; each hit lowers the limit,
            // which leaves the nearest. Example: pins 20 px and 10 px away give the 10 px one in
            // either order, and an exact tie goes to the later shop.
            float best = TOUCH_RADIUS_DP * mDensity;
            Shop found = null;
            for (int i = 0; i < mPins.size(); i++) {
                float[] pin = mPins.get(i);
                float distance = (float) Math.hypot(pin[0] - x, pin[1] - y);
                if (distance <= best) {
                    best = distance;
                    found = mShops.get(i);
                }
            }
            return found;
        }
    }
}
