package ru.galtavan.mobapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its bitmap by URL through a Volley ImageLoader, like Volley's
 * NetworkImageView, with one addition: setImageUrl can take a size template whose width and height
 * at request time cap the decoded bitmap instead of this view's own size. The request starts once
 * a size is known, and is cancelled when the URL changes or the view is detached.
 */
public class UNetworkImageView extends ImageView {
    private int mDefaultImageId;

    private String mUrl;
    private ImageLoader mImageLoader;
    private View mSizeTemplate;
    private ImageLoader.ImageContainer mImageContainer;

    public UNetworkImageView(Context context) {
        this(context, null);
    }

    public UNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call setDefaultImageResId first: the default image is shown as soon as the load starts.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * The template is stored before the request is made, so the request already uses its size.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, ImageView sizeTemplate) {
        mSizeTemplate = sizeTemplate;
        setImageUrl(url, imageLoader);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        boolean wrapContent = getLayoutParams() != null
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a size yet the load waits for onLayout, unless the view wraps its content.
        if (getWidth() == 0 && getHeight() == 0 && !wrapContent) {
            return;
        }

        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            showDefaultImage();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            }
            // A recycled row must not keep the previous row's picture while the new one loads.
            mImageContainer.cancelRequest();
            showDefaultImage();
        }

        View sizeSource = mSizeTemplate != null ? mSizeTemplate : this;
        int maxWidth = wrapContent && mSizeTemplate == null ? 0 : sizeSource.getWidth();
        int maxHeight = wrapContent && mSizeTemplate == null ? 0 : sizeSource.getHeight();

        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logD("UNetworkImageView", "load failed: " + mUrl);
                showDefaultImage();
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cached bitmap delivered inside a layout pass is set afterwards, because
                // setting it would request another layout in the middle of this one.
                if (isImmediate && isInLayoutPass) {
                    post(() -> onResponse(response, false));
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefaultImage();
                }
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // Cleared so the image loads again when the view is attached anew.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
