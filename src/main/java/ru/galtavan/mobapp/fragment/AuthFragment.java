/*
 * Hosts the email sign-in screen as a child fragment. onCreate builds it with the authorization
 * title, and onCreateView places it into the email frame of the freshly inflated layout.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;

public class AuthFragment extends UDataServiceFragment {

    public static AuthFragment getInstance(String title){
        AuthFragment fragment = new AuthFragment();
        Bundle args = new Bundle();
        fragment.setArguments(title, args);
        return fragment;
    }

	private EmailAuthFragment mEmailAuthFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.f_auth, container, false);

        // Replace swaps out whatever the frame already holds, so a recreated view does not end up
        // with two children.
        getChildFragmentManager().beginTransaction().replace(R.id.email_auth_frame, mEmailAuthFragment).commit();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEmailAuthFragment = EmailAuthFragment.getInstance(getString(R.string.authorization));
	}
}
