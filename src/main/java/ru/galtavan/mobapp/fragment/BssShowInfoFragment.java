/*
 * Shows a titled info page made of HTML text plus, when a link is given, a web page loaded from
 * it. newInstance packs the title, text, link and an optional map into the arguments, and getTitle
 * and onCreateView read them back. Without a link the WebView is hidden.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import ru.galtavan.mobapp.R;

public class BssShowInfoFragment extends UFragment {
    private static final String TITLE_KEY = "title";
    private static final String TEXT_KEY = "text";
    private static final String LINK_KEY = "link";
    private static final String DATA_KEY = "data";

    public static BssShowInfoFragment newInstance(String fragmentTitle, String content, String link, HashMap<String, String> data) {
        BssShowInfoFragment fragment = new BssShowInfoFragment();
        final Bundle args = new Bundle();
        args.putString(TITLE_KEY, fragmentTitle);
        args.putString(TEXT_KEY, content);
        args.putString(LINK_KEY, link);
        // The map is stored only when non-null, so a missing map leaves the data key absent.
        if (data != null){
            args.putSerializable(DATA_KEY, data);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getArguments().getString(TITLE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_bss_info, container, false);

        HtmlTextView text = (HtmlTextView) view.findViewById(R.id.text);
        text.setHtmlFromString(getArguments().getString(TEXT_KEY), new HtmlTextView.LocalImageGetter());

        WebView mWebView = (WebView)view.findViewById(R.id.webView);

        // JavaScript and the custom client are set up only when a link exists.
        if (getArguments().getString(LINK_KEY) != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(initBrowserClient());
            mWebView.loadUrl(getArguments().getString(LINK_KEY));
        } else {
            // GONE also removes the WebView's layout space, leaving only the text.
            mWebView.setVisibility(View.GONE);
        }

        return view;
    }

    private WebViewClient initBrowserClient() {
        return new WebViewClient() {

            // Non-null URLs are loaded in this same WebView, and returning true tells it the app
            // handled the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
