/*
 * Hosts the social sign-in flow in a child fragment container. It first shows a web view opened at
 * the start URL, then replaces it with the registration form once the web view reports a redirect
 * back to the app. The start URL and the provider tag come from the arguments set in newInstance
 * and are read in onCreate.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.basketlist.SocialWebViewFragment;

public class SocialAuthParentFragment extends UFragment implements SocialWebViewFragment.SocialWebViewListener {
    private static final String URL_KEY = "start_url";
    private static final String TAG_KEY = "tag";
    String startUrl, redirectUrl, tag;

    public static Fragment newInstance(String url,String tag) {
        SocialAuthParentFragment socialAuthParentFragment = new SocialAuthParentFragment();
        Bundle b = new Bundle();
        b.putString(URL_KEY, url);
        b.putString(TAG_KEY,tag);
        socialAuthParentFragment.setArguments(b);
        return socialAuthParentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        startUrl = getArguments().getString(URL_KEY);
        tag = getArguments().getString(TAG_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager restores its fragment after recreation. The web view is
        // therefore added only when the container is empty, which avoids stacking a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.content_frame) == null) {
            SocialWebViewFragment socialWebViewFragment = SocialWebViewFragment.newInstance(startUrl);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, socialWebViewFragment);
            ft.commit();
        }
    }

    @Override
    public void onRedirectAppURL(String redirectUrl) {
        Fragment f = SocialRegistrFragment.newInstance(tag);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, f);
        ft.commit();
    }
}
