/*
 * Loads a start URL, taken from the fragment arguments, in a WebView and watches each navigation
 * for a social sign-in callback URL. When a navigation matches, the WebView does not load it and
 * the full URL goes to the parent fragment through SocialWebViewListener. Instances should come
 * from newInstance so that onCreate finds the URL argument. When a page finishes loading, the
 * progress dialog is dismissed if it is showing.
 */
package ru.galtavan.mobapp.fragment.basketlist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.SocialAuthParentFragment;
import ru.galtavan.mobapp.fragment.UFragment;

public class SocialWebViewFragment extends UFragment {

    /**
     * Bundle key used by newInstance to store the start URL and by onCreate to read it back.
     */
    private static final String URL_KEY = "url";
    ProgressDialog pd;
    WebView webView;
    /**
     * Assigned in onCreate only when the parent fragment is a SocialAuthParentFragment.
     */
    SocialWebViewListener listener;
    String startUrl;

    public static SocialWebViewFragment newInstance(String startUrl){
        SocialWebViewFragment socialWebViewFragment = new SocialWebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, startUrl);
        socialWebViewFragment.setArguments(bundle);

        return socialWebViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments holds the URL only when the fragment was built through newInstance.
        startUrl = getArguments().getString(URL_KEY);

        if(getParentFragment() instanceof SocialAuthParentFragment){
            listener = (SocialWebViewListener) getParentFragment();
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.f_web_view, container, false);

        webView = (WebView) result.findViewById(R.id.browser);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            // The pattern is used with matches(), so it must cover the whole URL; any text may
            // follow the signin/ path.
            Pattern pattern = Pattern.compile("http://api\\.stage\\.shop\\.example/api/u/v1_0/app/social/signin/.*");
            @Override
            public void onPageFinished(WebView view, String url) {
                if(pd != null && pd.isShowing()){
                    pd.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Matcher matcher = pattern.matcher(url);
                if(matcher.matches()){
                    listener.onRedirectAppURL(url);
                    // Returning true tells the WebView not to load this URL itself, because the
                    // listener handles it.
                    return true;
                }
                // Any other URL is loaded by the WebView as usual.
                return false;
            }
        });

        webView.loadUrl(startUrl);

        return result;
    }

    public interface SocialWebViewListener{
        void onRedirectAppURL(String appUrl);
    }
}
