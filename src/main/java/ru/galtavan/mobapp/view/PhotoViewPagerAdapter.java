/*
 * Pager adapter that builds one zoomable network image page per URL position. It uses the context,
 * URL list and image loader held by the base adapter and attaches the same tap listener to every
 * page.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import ru.galtavan.mobapp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerAdapter extends ImageViewPagerAdapter {

    /**
     * A single listener shared by all pages.
     */
    private final PhotoViewAttacher.OnViewTapListener mOnViewTapListener;

    public PhotoViewPagerAdapter(
            Context context,
            List<String> urls,
            ImageLoader ImageLoader,
            PhotoViewAttacher.OnViewTapListener onViewTapListener
    ) {
        super(context, urls, ImageLoader);
        mOnViewTapListener = onViewTapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added explicitly, since instantiateItem must
        // place the page into the container itself.
        NetworkPhotoView photoView = (NetworkPhotoView) LayoutInflater.from(mContext)
                                                                .inflate(R.layout.v_network_iv, container, false);
        container.addView(photoView);

        // Set before setImageUrl, because that call can start the load at once, and its response
        // falls back to this id while the bitmap is null.
        photoView.setDefaultImageResId(R.drawable.photo_placeholder);
        photoView.setOnViewTapListener(mOnViewTapListener);
        photoView.setImageUrl(mUrls.get(position), mImageLoader);

        // The returned page is the object the pager later passes back to destroyItem and
        // isViewFromObject.
        return photoView;
    }
}
