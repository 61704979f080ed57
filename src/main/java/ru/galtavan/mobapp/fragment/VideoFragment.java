/*
 * Displays an HTML string in a VideoEnabledWebView. newInstance passes the content through the
 * arguments, onCreate reads it, and it is loaded when the view is first created, with the progress
 * bar shown until WebVideoViewClient sees the page finish. On recreation the web view's state is
 * restored from the bundle written in onSaveInstanceState instead of being loaded again. The
 * action bar title comes from a fixed string resource.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.VideoEnabledWebChromeClient;
import ru.galtavan.mobapp.view.VideoEnabledWebView;

public class VideoFragment extends UFragment {

    private static final String HTML_CONTENT_KEY = "content_key";

    String mHTMLContent;
    VideoEnabledWebView mWebView;
    VideoEnabledWebChromeClient mWebChromeClient;
    View mProgressBar;
    View mContent;

    /**
     * No title argument is stored; the title comes from the getTitle override.
     */
    public static VideoFragment newInstance(String content) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(HTML_CONTENT_KEY, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a fragment built without newInstance has none.
        mHTMLContent = getArguments().getString(HTML_CONTENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_video_web_wiew, container, false);
        mContent = view.findViewById(R.id.content);
        mProgressBar = view.findViewById(R.id.progressBar);
        mWebView = (VideoEnabledWebView) view.findViewById(R.id.webView);
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);

        // Init the WebChromeClient with the two views
        mWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout);
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setWebViewClient(new WebVideoViewClient());

        if (savedInstanceState == null) {
            // The content is loaded with no encoding; the progress bar stays visible and the
            // content stays hidden until onPageFinished switches them.
            mWebView.loadData(mHTMLContent, "text/html", null);
            mProgressBar.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        } else {
            // The saved page state is restored instead of reloading, and the progress and content
            // visibility are left untouched on this path.
            mWebView.restoreState(savedInstanceState);
        }

        return view;
    }

    public VideoEnabledWebView getWebView() {
        return mWebView;
    }

    public VideoEnabledWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the web view state into the same bundle that onCreateView restores from.
        mWebView.saveState(outState);
    }

    private class WebVideoViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reverses the visibility set before loading.
            mProgressBar.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.video);
    }
}
