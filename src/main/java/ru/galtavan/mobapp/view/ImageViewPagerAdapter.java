/*
 * Each page is built when ViewPager asks for it, added to the container and loaded from its URL.
 * destroyItem removes only that view. isViewFromObject compares by identity because
 * instantiateItem returns the view itself.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.UNetworkImageView;

/**
 * One page per image URL. Each page is a network image view, which is also the page's key.
 * Subclasses may build other page views but must return a View from instantiateItem.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    protected Context mContext;
    /**
     * This list is referenced, not copied. If it changes, the pager must be told through
     * notifyDataSetChanged.
     */
    protected List<String> mUrls;
    protected ImageLoader mImageLoader;

    public ImageViewPagerAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
        mContext = context;
        mUrls = urls;
        mImageLoader = imageLoader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UNetworkImageView imageView = new UNetworkImageView(mContext);
        // MATCH_PARENT, not WRAP_CONTENT, makes UNetworkImageView wait for its first layout and
        // cap the bitmap at the page size.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Set before setImageUrl so that the placeholder can show while the load is still running.
        imageView.setDefaultImageResId(R.drawable.photo_placeholder);
        container.addView(imageView);
        // The position is always below getCount, which bounds the pages, so get(position) stays
        // within the list.
        imageView.setImageUrl(mUrls.get(position), mImageLoader);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than a NullPointerException.
        return mUrls == null ? 0 : mUrls.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }
}
