/*
 * Shows a page from the "url" argument in an embedded WebView with JavaScript on. A custom client
 * keeps link navigation inside this view and hides the loading indicator when a page finishes. The
 * inflated layout is kept in a field so that callback can find that indicator.
 */
package ru.galtavan.mobapp.fragment.travel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galtavan.mobapp.R;

public class TravelWebViewFragment extends Fragment {

    public static TravelWebViewFragment getInstance(String url) {
        TravelWebViewFragment fragment = new TravelWebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.f_web_view, container, false);
        WebView browser = (WebView) mLayout.findViewById(R.id.browser);

        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        browser.setWebViewClient(initBrowserClient());

        // A loading view in the layout stays visible until the client's onPageFinished hides it.
        browser.loadUrl(getArguments().getString("url"));
        return mLayout;

    }

    private WebViewClient initBrowserClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-null URLs are loaded in this same WebView and reported as handled, so links
                // do not open an outside browser.
                if (url != null) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called again for each finished page, including redirects. Hiding a view that is
                // already gone has no further effect.
                onPageFinishedd();
            }
        };
    }

    /**
     * Relies on mLayout set in onCreateView, so it must not run before the view exists.
     */
    public void onPageFinishedd() {
        mLayout.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    private ViewGroup mLayout;

}
