/*
 * Renders a promotion's details as a generated HTML page in a WebView. The promotion arrives in
 * one of two ways. A Parcelable in the arguments is drawn as soon as the view is created. A name
 * alone makes onResume request the details from the server, and they are drawn when a response of
 * the right type returns while the view still exists. Link taps in the page are not followed in
 * the WebView but passed to the hosting activity, which must implement Listener.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.model.Action;

public class ActionDetailsFragment extends UDataServiceFragment {

    /**
     * Stores the full promotion under "action", so onCreateView draws it directly and onResume
     * sends no request.
     */
    public static ActionDetailsFragment getInstance(Action action) {
        ActionDetailsFragment fragment = new ActionDetailsFragment();
        Bundle data = new Bundle();
        data.putParcelable("action", action);
        fragment.setArguments("Акции и спецпредложения", data);

        return fragment;
    }

    /**
     * Stores only the name under "action_name", so onResume must fetch the details from the
     * server.
     */
    public static ActionDetailsFragment getInstance(String action) {
        ActionDetailsFragment fragment = new ActionDetailsFragment();
        Bundle data = new Bundle();
        data.putString("action_name", action);
        fragment.setArguments("Акции и спецпредложения", data);

        return fragment;
    }


    private WebView mWebView;
    private Listener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without Listener fail at attach time, not on the first
            // link tap.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CatalogLevel2Fragment.Listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request is sent only when no data is loaded yet and no Parcelable promotion was
        // passed, so only the name-only instance reaches the server.
        if (!isDataLoaded() && getArguments().getParcelable("action") == null) {
            getServer().getSpecOfferDetails(getArguments().getString("action_name"), new ServerResponseHandler(Action.class) {
                @Override
                protected void onSuccess(Object data) {
                    // The response can arrive after the view is destroyed, and getView guards
                    // against that. The instanceof check drops any other response type.
                    if (getView() != null && data instanceof Action) {
                        updateWebView((Action)data);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.tagScreen(getActivity(), "SpecialOffer", "SpecialOffer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.a_action_details, container, false);

        mWebView = (WebView) view.findViewById(R.id.webview);

        if (getArguments().getParcelable("action") != null) {
            updateWebView((Action)getArguments().getParcelable("action"));
        }
        return view;
    }


    private void updateWebView(Action action) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new LinksOverrideWebViewClient());
        mWebView.loadDataWithBaseURL("file:///android_res/drawable/", "<!Doctype html>"
                + "<html><head><meta charset=utf-8></head><body>"
                + constructBody(action)
                + "</body></html>", "text/html", "utf-8", "");
    }

    /**
     * Builds the body from the title heading, a date paragraph only when both dates exist, and the
     * body paragraph. Each disclaimer that is non-blank after trimming follows with an asterisk
     * prefix, so a blank second disclaimer is simply left out.
     */
    private String constructBody(Action action) {
        String content = "<h1>" + action.getTitle() + "</h1>";
        if (action.getDateFrom() != null && action.getDateTo() != null) {
            content += "<p>" + action.getDateFrom() + " - " + action.getDateTo() + "</p>";
        }
        content += "<p>" + action.getBody() + "</p>";

        if (action.getDisclaimer1() != null && !action.getDisclaimer1().trim().isEmpty()) {
            content += "*" + action.getDisclaimer1() + "<br>";
        }
        if (action.getDisclaimer2() != null && !action.getDisclaimer2().trim().isEmpty()) {
            content += "*" + action.getDisclaimer2() + "<br>";
        }
        if (action.getDisclaimer3() != null && !action.getDisclaimer3().trim().isEmpty()) {
            content += "*" + action.getDisclaimer3() + "</p>";
        }

        return content;
    }

    public interface Listener {
        void onLinkClick(String linkUrl);
    }

    private class LinksOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each non-null URL goes to the listener, and true stops the WebView from loading it.
            if (url != null) {
                mListener.onLinkClick(url);
                return true;
            } else {
                return false;
            }
        }
    }
}
