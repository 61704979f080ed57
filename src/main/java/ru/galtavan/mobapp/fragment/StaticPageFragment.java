/*
 * Loads one static HTML page by the id passed in its arguments and shows it in a WebView.
 * onCreateView starts the server request and inflates the layout. The response handler configures
 * the WebView and renders the page title as a heading above its body, and BrowserClient hides the
 * loading indicator once rendering finishes.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.AboutGaltavanStaticPage;
import ru.galtavan.mobapp.server.ServerResponseHandler;

public class StaticPageFragment extends UDataServiceFragment {

    private WebView mWebView;
    protected long mId;
    private ViewGroup mLayout;
    AboutGaltavanStaticPage mPage;

    public static StaticPageFragment getInstance(String mParentTag, long id) {
        StaticPageFragment fragment = new StaticPageFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(mParentTag, args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The id comes from the Bundle built in getInstance.
        mId = getArguments().getLong("id");
        getServer().getAboutGaltavanStaticHtmlPage(mId, handler);

        mLayout = (ViewGroup) inflater.inflate(R.layout.f_web_view, container, false);
        mWebView = (WebView)mLayout.findViewById(R.id.browser);

        return mLayout;
    }

    private ServerResponseHandler handler = new ServerResponseHandler(AboutGaltavanStaticPage.class) {
        @Override
        protected void onSuccess(Object result) {
            mPage = (AboutGaltavanStaticPage)result;
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            mWebView.setWebViewClient(new BrowserClient());
            // Null base URL and empty history URL; a title "Contacts" with body "<p>..</p>"
            // renders as "<h1>Contacts</h1><p>..</p>".
            mWebView.loadDataWithBaseURL(null, String.format("<h1>%s</h1>%s", mPage.title, mPage.body), "text/html", "utf-8", "");
        }
    };

    class BrowserClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including pages reached through links.
            mLayout.findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }
}
