/*
 * Signs a user in with email and password, and offers registration and social sign-in on the same
 * screen. Input is checked locally, then the credentials are saved in mLogin and mPassword and
 * sent to the server. A reply counts as success only when it holds a user with a login. On success
 * the global user is set, an auth-state event is posted, loyalty participation is fetched and the
 * host's Listener is told. On failure the progress dialog closes and the error is shown, and a
 * captcha error resends the same request after its alert is dismissed.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.order.shop.DisabledDrawerPannelsFragment;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.presenter.SocialAuthPresenter;
import ru.galtavan.mobapp.presenter.SocialAuthPresenterImp;
import ru.galtavan.mobapp.presenter.TokenReceiveListener;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FragmentUtils;
import ru.galtavan.mobapp.util.KeyboardUtils;
import ru.galtavan.mobapp.util.ViewUtility;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class EmailAuthFragment extends DisabledDrawerPannelsFragment implements TokenReceiveListener {

	private EditText mInputEmail;
	private EditText mInputPassword;
	private ViewGroup mView;
	/**
	 * The hosting activity, cast in onAttach, which must implement Listener.
	 */
	private Listener mListener;
    //костыль для капчи
    private String mLogin;
    /**
     * Kept so that the captcha retry and the Listener callback reuse exactly the credentials of
     * the last attempt.
     */
    private String mPassword;

    WeakReference<Dialog> dialogWeakReference;

    private ViewGroup touchable;
    SocialAuthPresenter socialAuthPresenter;


	public static EmailAuthFragment getInstance(String title) {
		EmailAuthFragment fragment = new EmailAuthFragment();
		fragment.setArguments(title, new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement EmailAuthFragment.Listener");
		}
	}

	@Override
	protected void onFirstCreate() {
		super.onFirstCreate();
		Utils.tagScreen(getActivity(), "Authorization", "Profile");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (ViewGroup) inflater.inflate(R.layout.f_email_auth, container, false);
		mInputEmail = (EditText) mView.findViewById(R.id.input_email);
		mInputPassword = (EditText) mView.findViewById(R.id.input_password);

		// The Done key on the password field logs in directly, without the checks that the enter
		// button runs, and then hides the keyboard.
		mInputPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginClick();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputPassword.getWindowToken(), 0);
                handled = true;
            }
            return handled;
        });

		mView.findViewById(R.id.button_register).setOnClickListener(v -> mFragmentHelper.addNewFragment(RegistrationFragment.getInstance(getString(R.string.action_register))));

		mView.findViewById(R.id.button_enter).setOnClickListener(v -> {
			boolean errors = false;

			// Both fields are checked before deciding, so every invalid field shows its error at
			// once; a bad email with an empty password sets both errors and sends no request.
			if (!FragmentUtils.isValidEmail(((EditText) mView.findViewById(R.id.input_email)).getText())) {
				errors = true;
				mInputEmail.setError(getString(R.string.invalid_email));
			}

			if (mInputPassword.getText() == null || mInputPassword.getText().toString().isEmpty()) {
				errors = true;
				mInputPassword.setError(getString(R.string.invalid_password));
			}

			if (!errors) {
				onLoginClick();
			}
		});


		touchable = (ViewGroup) mView.findViewById(R.id.switchPasswordVisibilityButtonTouchable);
		View wrap = mView.findViewById(R.id.switchPasswordVisibilityButton);
		// Wires the touch area so it toggles whether the password field shows its text.
		ViewUtility.attachPasswordVisibilitySwitcher(0.5f, 1.0f, 250, 250, touchable, mInputPassword, wrap);

		// A new presenter is made each time the view is created and given this fragment and the
		// root view; onTokenReceive forwards social tokens to it.
		socialAuthPresenter = new SocialAuthPresenterImp();

		((SocialAuthPresenterImp)socialAuthPresenter).onCreate(this, mView);

		return mView;
	}

	private void onLoginClick() {
		KeyboardUtils.hideKeyBoard(getActivity());
        // The progress dialog is shown only when a dialog manager exists; without one the request
        // is still sent.
        if(getDialogManager() != null) {
            getDialogManager().showPrepareAuthDialog();
        }

        mLogin =((EditText) mView.findViewById(R.id.input_email)).getText().toString();
		mPassword = ((EditText) mView.findViewById(R.id.input_password)).getText().toString();
        getServer().doUserEmailLogin(mLogin, mPassword, mAuthListener);
	}

    private ServerResponseHandler mAuthListener = new ServerResponseHandler(User.class) {

        @Override
        protected void onAnyResult(boolean success, Object result) {
        }

        @Override
        protected boolean isResponseSuccessful(boolean success, Object result) {
            // A reply the base handler accepts is still treated as an error when the user has no
            // login, which sends it to onErrorOrWrongData.
            return super.isResponseSuccessful(success, result) && ((User)result).getLogin() != null;
        }

        @Override
        protected void onSuccess(Object result) {
            // Updates the auth progress dialog first, then broadcasts the change so other screens
            // can refresh before the user is stored.
            updateDialog();
            EventBus.getDefault().post(new MiscEvents.AuthStateChangedEvent());
            Utils.tagEvent(getGlobals().getMainActivity(), Events.EventMap.
                    newBuilder().category("Interactions").
                    action("click")
                    .label("logIn")
                    .content("galtavan")
                    .complete(true)
                    .build());
            GlobalState globals = getGlobals();
            User user = (User)result;
            // The user is stored globally before loyalty participation is fetched and before the
            // Listener is called with the saved credentials.
            globals.setUser(user);
            getGlobals().getLoyalty().getParticipationFromServer(getServer(), null);
            if (mListener != null) {
                mListener.onEmailLogin(user, mLogin, mPassword);
            }

        }

        @Override
        protected void onErrorOrWrongData(boolean success, Object result) {
        	// Runs before the view check, so the progress dialog is closed even when the fragment
        	// no longer has a view.
        	cancelDialog();
            if(getView() == null) {
                return;
            }

            if(result instanceof ServerError) {
                ServerError e = (ServerError) result;
                if (e.getException().equals("WrongCaptchaException")) {	//обработка попытки входа с неверно распознанным кодом

                    String title = e.getException();
                    String text = e.getMessage();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Html.fromHtml(text));
                    if (title!= null) builder.setTitle(title);

                    builder.setPositiveButton("OK", null);
                    AlertDialog dialog = builder.create();

                    // Dismissing the alert in any way resends the saved credentials with this same
                    // handler and shows no progress dialog, so repeated captcha errors repeat this
                    // loop.
                    dialog.setOnDismissListener(di -> {
                        di.dismiss();
                        cancelDialog();
                        getServer().doUserEmailLogin(mLogin, mPassword, mAuthListener);
                    });

                    dialog.show();

                } else {
                    // A service error gets only a toast, and any other server error is treated as
                    // bad credentials and marks both fields; a result that is not a ServerError
                    // shows nothing.
                    if (e.getException().equals("GaltavanServiceProblem")) {
                        Toast.makeText(getActivity(), getString(R.string.bad_server_response), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.invalid_email_or_password),
                                Toast.LENGTH_SHORT).show();
                        mInputEmail.setError(getString(R.string.invalid_email_or_password));
                        mInputPassword.setError(getString(R.string.invalid_email_or_password));
                    }
                }
            }

        }


    };

    private void updateDialog() {
        if(getDialogManager() != null) {
            getDialogManager().updateAuthDialog();
        }
    }

	private void showDialog() {
		if(getDialogManager() != null) {
			getDialogManager().showAuthDialog();
		}
	}

	private void cancelDialog() {
		if(getDialogManager() != null) {
			getDialogManager().cancelDialog();
		}
	}

	/**
	 * True closes the auth dialog and false shows it.
	 */
	public void updateVisibility(boolean visibility) {
		if (visibility) {
			cancelDialog();
		} else {
			showDialog();
		}
	}

	/**
	 * Implemented by the hosting activity; onEmailLogin receives the user together with the email
	 * and password that succeeded.
	 */
	public interface Listener {
        void onEmailLogin(User user, String email, String password);
		void onTokenLogin(User user, String token, String email);
	}

    /**
     * начинаем процесс аутентификации через другие соц сети.
     */
    @Override
    public void onTokenReceive(String token) {
        ((SocialAuthPresenterImp)socialAuthPresenter).onTokenReceive(token);
    }


}
