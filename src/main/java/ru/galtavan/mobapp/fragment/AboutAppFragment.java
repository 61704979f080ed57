/*
 * Shows the app's version name and code, and opens a privacy policy screen when its row is tapped.
 * The view is inflated, the version label is filled from the package manager, and then the click
 * handler is attached. If the package lookup fails, it only logs a stack trace and the label keeps
 * the text the layout gave it.
 */
package ru.galtavan.mobapp.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

/**
 * About Galtavan application
 */
public class AboutAppFragment extends UFragment {

    /**
     * Format for the version label: version name 2.1 and code 15 give "2.1 (15)".
     */
    public static String templateAppVersion = "%s (%d)";

	public static final String CLASS_NO_FOUND = "clss not found";

    private View privacyPolicyView;
	private TextView appVersion;

    public static AboutAppFragment newInstance() {
		return new AboutAppFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_about_app, container, false);

        appVersion  = (TextView) view.findViewById(R.id.version);
        privacyPolicyView = view.findViewById(R.id.privacy_policy_view);

        try {
			appVersion.setText(String.format(templateAppVersion, 
                    this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName,
                    this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentHelper.addNewFragment(new PrivacyPolicyFragment());
            }
        });

		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.about_app);
	}
}
