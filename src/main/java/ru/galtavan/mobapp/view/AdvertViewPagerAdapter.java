/*
 * Pages through banners, building a new BannerView for each page on demand and removing it when
 * the pager discards it. The count is zero when either the list holder or its banners list is
 * null. Each page object is the view itself, hence the identity check in isViewFromObject. Banner
 * clicks are passed up to the adapter's listener.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.BannerList;

public class AdvertViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private BannerList mBanners;
    private ImageLoader mImageLoader;

    private Listener mListener;

    public interface Listener {

        void onBannerClick(Banner bannerItem);
    }

    public AdvertViewPagerAdapter(Context context, BannerList banners, ImageLoader imageLoader) {
        mContext = context;
        mBanners = banners;
        mImageLoader = imageLoader;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if(mBanners == null) {
            return 0;
        } else {
            if(mBanners.banners != null) {
                return mBanners.banners.size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerView bannerView = new BannerView(mContext);
        container.addView(bannerView);

        bannerView.setBanner(mBanners.banners.get(position), mImageLoader);

        // The forwarder calls mListener without a null check, so setListener must be called before
        // any banner can be clicked.
        bannerView.setListener(new BannerView.Listener() {

            @Override
            public void onBannerClick(Banner bannerItem) {
                mListener.onBannerClick(bannerItem);
            }
        });

        return bannerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(Listener l) {
        this.mListener = l;
    }
}
