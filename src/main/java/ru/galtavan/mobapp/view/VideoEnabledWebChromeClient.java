package ru.galtavan.mobapp.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays web video full screen inside the app: when the page asks for its custom (full-screen)
 * view, the normal layout is hidden and the video view is shown in the video layout; hiding the
 * video, or Back while it shows, restores the normal layout.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private final View mNonVideoLayout;
    private final ViewGroup mVideoLayout;

    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one video shows replaces nothing; the page is told to drop it.
        if (mVideoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mVideoView = view;
        mVideoViewCallback = callback;
        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (mVideoView == null) {
            return;
        }
        mVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.removeView(mVideoView);
        mNonVideoLayout.setVisibility(View.VISIBLE);
        CustomViewCallback callback = mVideoViewCallback;
        mVideoView = null;
        mVideoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    /**
     * Leaves full screen if a video shows there. Returns true when Back was used for that, so the
     * caller must not handle it further.
     */
    public boolean onBackPressed() {
        if (mVideoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
