/*
 * Shows the privacy policy text fetched from the server in a WebView. onResume either requests the
 * text or, once it is loaded, renders the cached body again. When the view is recreated, for
 * example after returning from another screen, the page is rebuilt without a new request.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.map.PrivacyPolicy;
import ru.galtavan.mobapp.util.analytics.Utils;

public class PrivacyPolicyFragment extends UDataServiceFragment {
    private String mBody;
    private WebView mWebView;
    private View mProgressView;

    @Override
    public void onResume() {
        super.onResume();
        if (!isDataLoaded()) {
            // The first resume fetches the text; later ones reuse mBody.
            requestData();
        } else {
            initWebViewWithData();
        }

    }

    @Override
    protected void requestData() {
        getServer().getPrivacyPolicy(new ServerResponseHandler(PrivacyPolicy.class) {
            @Override
            protected void onSuccess(Object response) {
                // Caches the body before rendering so onResume can redraw it after the view is
                // rebuilt.
                mBody = ((PrivacyPolicy) response).body;
                setIsDataLoaded(true);
                initWebViewWithData();
            }
        });
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Utils.tagScreen(getActivity(), "PrivacyPolicy", "InfoPages");
    }

    @Override
    public String getTitle() {
        return getString(R.string.privacy_policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_web_view, container, false);
        mWebView = (WebView) v.findViewById(R.id.browser);
        mProgressView = v.findViewById(R.id.loading);
        return v;
    }

    private void initWebViewWithData() {
        // Prepends a UTF-8 XML declaration to the body and loads it with a null base URL and
        // explicit charset; the progress view is hidden only after the content is handed to the
        // WebView.
        mWebView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + mBody, "text/html; charset=utf-8", "UTF-8", null);
        mProgressView.setVisibility(View.GONE);
    }
}
