/*
 * Renders one shop entry in a RelativeLayout: a metro marker tinted with the shop's metro colour,
 * a title and subtitle, and optionally an availability line and pin. setShopLocation fills
 * everything from a ShopLocation on each call and sets each view's visibility in every branch, so
 * a reused view shows no stale status.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ShopLocation;

public class ShopLocationView extends RelativeLayout {

    private ImageView mMetroImage;
    private ImageView mStatusImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mStatusText;

    public ShopLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so its children can be found right after inflating.
        LayoutInflater.from(context).inflate(R.layout.v_shop_location, this, true);
        mMetroImage = (ImageView) findViewById(R.id.metro);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mStatusImage = (ImageView) findViewById(R.id.status);
        mStatusText = (TextView) findViewById(R.id.status_text);
    }

    public void setStatusImageShown(int visibility) {
    }


    public void setShopLocation(ShopLocation shopLocation, boolean showStatus) {
        // An empty or null metro colour hides the marker while keeping its space; Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(shopLocation.getShop().getMetroColor())) {
            mMetroImage.setVisibility(VISIBLE);
            // SRC_ATOP tints only the opaque pixels of the marker image, keeping its shape.
            mMetroImage.setColorFilter(Color.parseColor(shopLocation.getShop().getMetroColor()), PorterDuff.Mode.SRC_ATOP);
        } else {
            mMetroImage.setVisibility(INVISIBLE);
        }
        mTitle.setText(shopLocation.getTitle());
        mSubtitle.setText(shopLocation.getSubTitle());
        // Status appears only when requested and known; otherwise both pin and text are hidden.
        if (showStatus && shopLocation.getAvailabilityStatus() != null) {
            switch (shopLocation.getAvailabilityStatus()) {
                case AVAILABLE:
                    mStatusText.setVisibility(VISIBLE);
                    mStatusText.setText("Можно забрать сегодня");
                    mStatusText.setTextColor(Color.parseColor("#33ad07"));
                    break;
                case ON_REQUEST:
                    mStatusText.setVisibility(VISIBLE);
                    mStatusText.setText("Доступно под заказ");
                    mStatusText.setTextColor(Color.parseColor("#f09f30"));
                    break;
                case UNAVAILABLE:
                    // Unavailable shops get no text, only the pin set below.
                    mStatusText.setVisibility(GONE);
                    break;
            }
            // The pin drawable is chosen by StatusPinUtils from the same status.
            mStatusImage.setImageResource(StatusPinUtils.getPinResourceId(shopLocation.getAvailabilityStatus()));
            mStatusImage.setVisibility(VISIBLE);
        } else {
            mStatusImage.setVisibility(INVISIBLE);
            mStatusText.setVisibility(GONE);
        }
    }
}
