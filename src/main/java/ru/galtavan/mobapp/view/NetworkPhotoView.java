package ru.galtavan.mobapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * PhotoView that loads its bitmap by URL through a Volley ImageLoader. It requests only once its
 * size is known, and cancels the request when the URL changes or the view is detached.
 */
public class NetworkPhotoView extends PhotoView {
    private int mDefaultImageId;
    private int mErrorImageId;

    private ImageLoader mImageLoader;

    private String mUrl;

    /**
     * When set, its width and height at request time cap the decoded bitmap size. Zero sizes,
     * before it is laid out, mean no cap in ImageLoader.
     */
    private View mSizeTemplate;

    private ImageLoader.ImageContainer mImageContainer;

    public NetworkPhotoView(Context context) {
        this(context, null);
    }

    /**
     * Constructs a new NetworkPhotoView.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public NetworkPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new NetworkPhotoView.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public NetworkPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkPhotoView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link NetworkPhotoView#setDefaultImageResId(int)} and
     * {@link NetworkPhotoView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }

    /**
     * The template is stored before delegating so that the request made inside setImageUrl already
     * uses it.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, View sizeTemplate) {
        mSizeTemplate = sizeTemplate;
        setImageUrl(url, imageLoader);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        // Before the first layout both are 0, so a call from setImageUrl returns early and
        // onLayout starts the load.
        int width = getWidth();
        int height = getHeight();
        // A view wrapping content in both directions can stay 0x0, so its load must not wait for a
        // size.
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setImageBitmap(null);
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // Clears the old bitmap so it is not shown while the new URL loads.
                setImageBitmap(null);
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageLoader.ImageListener newContainer = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // 0 means no error image was set; the view then keeps whatever it showed.
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Passing false for isImmediate keeps the reposted call from being
                            // posted again.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // An immediate cache miss arrives with a null bitmap; the default image shows
                // until the network response calls back.
                if
                        (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }
        };

        // Update the ImageContainer to be the new bitmap container.
        if (mSizeTemplate != null) {
            mImageContainer = mImageLoader.get(mUrl, newContainer, mSizeTemplate.getWidth(), mSizeTemplate.getHeight());
        } else {
            mImageContainer = mImageLoader.get(mUrl, newContainer);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is where the size first becomes known. Passing true routes immediate cache hits
        // through post.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws after state changes such as pressed, so state-dependent drawables update.
        invalidate();
    }

}
