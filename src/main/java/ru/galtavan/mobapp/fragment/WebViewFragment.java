/*
 * Shows a web page with JavaScript enabled; the URL and the action bar title come from the
 * arguments built by getInstance. Links open inside the same WebView, and the loading indicator is
 * hidden whenever a page finishes. An analytics screen tag is sent on first creation only.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.analytics.Utils;

public class WebViewFragment extends UFragment {
    private ViewGroup mLayout;

    public static WebViewFragment getInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        // Uses UFragment's setArguments so the title is stored under its key and shown in the
        // action bar on resume.
        fragment.setArguments(title, args);
        return fragment;
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        // Runs only on first creation, so restoring the fragment does not tag the screen again.
        Utils.tagScreen(getActivity(), "Social", "InfoPages");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.f_web_view, container, false);
        WebView browser = (WebView) mLayout.findViewById(R.id.browser);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(initBrowserClient());
        String url = getArguments().getString("url");
        // The URL is loaded every time the view is created; no saved web view state is restored.
        browser.loadUrl(url);
        return mLayout;
    }

    private WebViewClient initBrowserClient() {
        return new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-null URL is loaded in this same view, and returning true keeps the system
                // from handling it; a null URL falls back to the default handling.
                if (url != null) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageFinishedd();
            }
        };
    }

    public void onPageFinishedd() {
        // Every finished page, including followed links, hides the indicator, and nothing here
        // shows it again.
        mLayout.findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
