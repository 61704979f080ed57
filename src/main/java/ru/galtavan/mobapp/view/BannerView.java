/*
 * Shows one banner's image and reports clicks with that banner. A built-in click listener forwards
 * to the optional Listener, and resetListener reinstalls it after outside code has replaced it
 * through setOnClickListener. setBanner stores the banner and loads its image only when both the
 * URL and the loader are non-null; otherwise no URL is set at all.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.util.UNetworkImageView;

public class BannerView extends UNetworkImageView {

    private Banner mBanner;

    private Listener mListener;

    public static interface Listener {
        public void onBannerClick(Banner bannerItem);
    }

    private OnClickListener mDefaultListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener a click does nothing; the banner passed is whatever setBanner
            // stored last, which is null before the first call.
            if (mListener != null) {
                mListener.onBannerClick(mBanner);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_banner, null, true);

        setOnClickListener(mDefaultListener);
    }

    public void resetListener() {
        this.setOnClickListener(mDefaultListener);
    }

    public void setBanner(Banner bannerItem, ImageLoader imageLoader) {
        mBanner = bannerItem;

        if(mBanner.getImageUrl() != null && imageLoader != null) {
            this.setImageUrl(mBanner.getImageUrl(), imageLoader);
        }
    }

    public Banner getItem() {
        return mBanner;
    }

}
