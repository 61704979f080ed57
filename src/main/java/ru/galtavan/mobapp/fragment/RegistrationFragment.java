/*
 * Registration screen that collects name, contact and password fields and checks them locally. It
 * then registers the user on the server and logs in at once with the same email and password.
 * Progress is kept in two places: mUserIsRegistered, which is saved across recreation, and the
 * fragment arguments, which hold the login, the password and, after login, the returned User. The
 * request button reads these to decide whether to register, retry the login, open the organization
 * lookup or report success. The host activity must implement Listener, which receives the final
 * User or a captcha cancellation.
 */
package ru.galtavan.mobapp.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.order.shop.DisabledDrawerPannelsFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.registration.ContractorLookupFormFragment;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.InsiderHelper;
import ru.galtavan.mobapp.util.PhoneNumberFormatter;
import ru.galtavan.mobapp.util.TextUtils;
import ru.galtavan.mobapp.util.ViewUtility;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.UEditText;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public class RegistrationFragment extends DisabledDrawerPannelsFragment {
    /**
     * Upper bound on the character count of each of the three name fields, checked in isNameValid
     * after leading whitespace has been stripped.
     */
    private static final int NAME_MAX_LENGHT = 255;

    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type and fails
     * if it does not implement it.
     */
    public interface Listener {
        void onRegistrationSuccess(User user);
        void onCaptchaCancel();
    }

    /**
     * True once the server has accepted the registration; from then on the request button only
     * logs in or moves on, and key form fields are disabled. It is saved in onSaveInstanceState
     * and restored in onCreate.
     */
    private boolean mUserIsRegistered;
    private View loading;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mPatronymicEditText;
    private UEditText mEmailEditText;
    private UEditText mPasswordEditText;
    private UEditText mPasswordEditTextConfirm;
    private EditText mPromocodeEditText;
    private EditText mPhoneInput;
    private Listener mListener;
    private CheckBox mForOrganization;
    private Button mRequest;

    /**
     * Set to false when a request starts, so further taps on the request button are ignored until
     * an error path sets it back to true.
     */
    public  boolean mDataLoaded = true;
    /**
     * The arguments bundle starts with only the title; the register and login handlers later put
     * login, password and user into it, and the getters below read them back.
     */
    public static RegistrationFragment getInstance(String title) {
        RegistrationFragment f = new RegistrationFragment();
        f.setArguments(title, new Bundle());
        return f;
    }

    public String getLogin() {
        return getArguments().getString("login");
    }

    public String getPassword() {
        return getArguments().getString("password");
    }

    public User getUser() {
        return getArguments().getParcelable("user");
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        return new ArrayList<>();
    }

    /**
     * Returns the name of the first device account that matches the email address pattern, or null
     * when GET_ACCOUNTS is not granted or no account matches; onCreateView uses it to prefill the
     * email field.
     */
    private String getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_registration, container, false);
        loading = view.findViewById(R.id.loading);
        mLastNameEditText = (EditText) view.findViewById(R.id.input_last_name);
        mFirstNameEditText = (EditText) view.findViewById(R.id.input_first_name);
        mPatronymicEditText = (EditText) view.findViewById(R.id.input_patronymic);
        mEmailEditText = (UEditText) view.findViewById(R.id.input_mail);
        mEmailEditText.setText(getEmail());
        mPasswordEditText = (UEditText) view.findViewById(R.id.input_password);
        mPasswordEditTextConfirm = (UEditText) view.findViewById(R.id.input_password_confirm);

        mPromocodeEditText = (EditText) view.findViewById(R.id.input_promo);
        mPhoneInput = (EditText) view.findViewById(R.id.input_phone);
        // Reformats the phone field as the user types; the formatter reaches the field through a
        // weak reference.
        PhoneNumberFormatter addLineNumberFormatter = new PhoneNumberFormatter(new WeakReference<>(mPhoneInput));
        mPhoneInput.addTextChangedListener(addLineNumberFormatter);

        // onCreate has already restored the flag, so a screen recreated after registration keeps
        // its fields locked.
        if(mUserIsRegistered) {
            disableFormFields();
        }
        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mFragmentHelper.addNewFragment(new PrivacyPolicyFragment());
            }
        });
        mForOrganization = (CheckBox) view.findViewById(R.id.for_organization);
        mForOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label follows the checkbox: adding an organization instead of plain
                // registration.
                mRequest.setText(((CheckBox) v).isChecked() ? R.string.add_organization : R.string.register);
            }
        });
        mRequest = (Button) view.findViewById(R.id.request);
        mRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErrors();
                // Each tap clears old errors and revalidates; the branches below are chosen by how
                // far the flow has got.
                if (isValidFormData() && mDataLoaded) {
                    mDataLoaded = false;
                    if (!mUserIsRegistered) {
                        loading.setVisibility(View.VISIBLE);
                        // The server receives the phone as the digit string from
                        // FormatedNumberToDigital, not as the formatted text shown in the field.
                        String PhoneNumberFormated =  PhoneNumberFormatter.FormatedNumberToDigital(mPhoneInput.getText()+"");
                        getServer().doUserRegister(mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString(),
                                mPatronymicEditText.getText().toString(), mEmailEditText.getText().toString(),
                                mPasswordEditText.getText().toString(),PhoneNumberFormated,
                                mPromocodeEditText.getText() == null ? null : mPromocodeEditText.getText().toString(),
                                mRegistrationListener);
                    } else if (getArguments().getParcelable("user") == null) {
                        // Registered, but the login has not succeeded yet, so it is sent again.
                        loading.setVisibility(View.VISIBLE);
                        getServer().doUserEmailLogin(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), mLoginListener);
                    } else if (mForOrganization.isChecked()) {
                        showAddContractorFragment();
                    } else {
                        mListener.onRegistrationSuccess((User) getArguments().getParcelable("user"));
                    }
                }
            }
        });
        // Each password field gets its own visibility toggle, bound to its own button.
        ViewGroup btnFrame = (ViewGroup) view.findViewById(R.id.switchPasswordVisibilityButtonTouchable);
        View btn = view.findViewById(R.id.switchPasswordVisibilityButton);
        ViewUtility.attachPasswordVisibilitySwitcher(0.5f, 1.0f, 250, 250, btnFrame, mPasswordEditText, btn);

        ViewGroup btnFrame_confirm = (ViewGroup) view.findViewById(R.id.switchPasswordVisibilityButtonTouchable_confirm);
        View btn_confirm = view.findViewById(R.id.switchPasswordVisibilityButton_confirm);
        ViewUtility.attachPasswordVisibilitySwitcher(0.5f, 1.0f, 250, 250, btnFrame_confirm, mPasswordEditTextConfirm, btn_confirm);
        return view;
    }

    /**
     * Resets the errors shown by the previous attempt so that only current problems are flagged.
     */
    private void clearErrors() {
        mFirstNameEditText.setError(null);
        mLastNameEditText.setError(null);
        mPatronymicEditText.setError(null);
        mEmailEditText.setError(null);
        mPasswordEditText.setError(null);
        mPasswordEditTextConfirm.setError(null);

    }

    /**
     * Runs all checks and marks every failing field instead of stopping at the first failure, so
     * the user sees all problems at once. Cyrillic letters are rejected in both password fields,
     * and the name checks run inside the final expression through isNameValid.
     */
    private boolean isValidFormData() {
        boolean ok = true;
        if (TextUtils.isContainsCyrillicLetters(mPasswordEditText.getText().toString())) {
            mPasswordEditText.setError(getString(R.string.cyrillic_charset));
            ok = false;
        }
        if (TextUtils.isContainsCyrillicLetters(mPasswordEditTextConfirm.getText().toString())) {
            mPasswordEditTextConfirm.setError(getString(R.string.cyrillic_charset));
            ok = false;
        }

        mEmailEditText.isValid();
        mPasswordEditText.isValid();
        mPasswordEditTextConfirm.isValid();

        String PhoneNumber =  PhoneNumberFormatter.FormatedNumberToDigital(mPhoneInput.getText()+"");

        // An empty phone is allowed; otherwise the digit string must be exactly ten characters
        // long, so for example nine digits are rejected with incorrect_number.
        if(!("".equals(PhoneNumber) || PhoneNumber == null)) {
                if (!PhoneNumber.isEmpty() && PhoneNumber.length() != 10) {
                    mPhoneInput.setError(getString(R.string.incorrect_number));
                    ok = false;
                }
        }

        // A mismatch only marks the confirm field; passwordIsConfirmed then takes part in the
        // return value.
        boolean passwordIsConfirmed = mPasswordEditTextConfirm.getText().toString()
                .equals(mPasswordEditText.getText().toString());
        if (!passwordIsConfirmed) {
            mPasswordEditTextConfirm.setError(getString(R.string.pwd_not_confirmed));
        }
        // True only if the names, the email, both password fields and the confirmation all pass
        // and no earlier check cleared ok.
        return !(!isNameValid() || !mEmailEditText.isValid() || !mPasswordEditText.isValid() || !mPasswordEditTextConfirm.isValid() ||
                !passwordIsConfirmed) && ok;

    }

    /**
     * Strips leading whitespace from each name and writes the result back into its field before
     * checking, so "  Anna" becomes "Anna" and a name of only spaces counts as empty. Last and
     * first names are required, the patronymic may be empty, and each may be at most
     * NAME_MAX_LENGHT characters.
     */
    private boolean isNameValid() {
        boolean ok = true;
        mFirstNameEditText.setText(mFirstNameEditText.getText().toString().replaceFirst("^\\s+",""));
        mLastNameEditText.setText(mLastNameEditText.getText().toString().replaceFirst("^\\s+",""));
        mPatronymicEditText.setText(mPatronymicEditText.getText().toString().replaceFirst("^\\s+",""));
        if (!android.text.TextUtils.isEmpty(mLastNameEditText.getText())) {
            if (mLastNameEditText.getText().toString().length() > NAME_MAX_LENGHT) {
                ok = false;
                mLastNameEditText.setError("Фамилия не может быть слишком большой");
            }
        } else {
            mLastNameEditText.setError("Фамилия не может быть пустой");
            ok = false;
        }
        if (!android.text.TextUtils.isEmpty(mFirstNameEditText.getText())) {
            if (mFirstNameEditText.getText().toString().length() > NAME_MAX_LENGHT) {
                ok = false;
                mFirstNameEditText.setError("Имя не может быть слишком большое");
            }
        } else {
            ok = false;
            mFirstNameEditText.setError("Имя не может быть пустым");
        }
        if (mPatronymicEditText.getText().toString().length() > NAME_MAX_LENGHT) {
            ok = false;
            mPatronymicEditText.setError("Отчество не может быть слишком большое");
        }
        return ok;
    }

    /**
     * Locks last name, email, password and promo code once registration has succeeded; the other
     * fields stay editable.
     */
    private void disableFormFields() {
        mLastNameEditText.setEnabled(false);
        mEmailEditText.setEnabled(false);
        mPasswordEditText.setEnabled(false);
        mPromocodeEditText.setEnabled(false);
    }

    /**
     * Reads the logged-in User from the arguments and opens the contractor lookup with its id, so
     * it may only run after the login handler has stored that User.
     */
    private void showAddContractorFragment() {
        User user = getArguments().getParcelable("user");
        mFragmentHelper.addNewFragment(
                ContractorLookupFormFragment.getInstance(getString(R.string.register_corporate), user.getUserId()));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a fresh one starts unregistered.
        if (savedInstanceState != null) {
            mUserIsRegistered = savedInstanceState.getBoolean("user_is_registered");
        }
        setHasOptionsMenu(true);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RegistrationFragment.Listener");
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Utils.tagScreen(getActivity(), "Registration", "Profile");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener relabels the button only on taps, so the label is worked out again
        // here from the checkbox state after a restore.
        mRequest.setText(mForOrganization.isChecked() ? R.string.add_organization : R.string.register);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the registered flag is saved here; the login, password and user are kept in the
        // arguments bundle instead.
        outState.putBoolean("user_is_registered", mUserIsRegistered);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the email login that follows a successful registration, as well as its retries.
     */
    private ServerResponseHandler mLoginListener = new ServerResponseHandler(User.class) {
        @Override
        protected boolean isResponseSuccessful(boolean status, Object response) {
            // A response counts as successful only if the base check passes and the returned User
            // has a non-null login.
            return super.isResponseSuccessful(status, response) && ((User) response).getLogin() != null;
        }

        @Override
        protected void onSuccess(Object response) {
            User u = (User) response;
            // Attaches the entered password to the returned User and stores it under "user", which
            // the request button checks so that it skips another login.
            u.setPassword(mPasswordEditText.getText().toString());
            getArguments().putParcelable("user", u);
            Utils.tagEvent(RegistrationFragment.this.getGlobals().getMainActivity(),
                    Events.EventMap.newBuilder().category("Conversions").action("click").label("registr").content("galtavan").context("person").complete(true).build());
            // UI steps run only while the view exists; the stored user lets a later tap continue
            // the flow.
            if(getView()!= null) {
                if (mForOrganization.isChecked()) {
                    disableFormFields();
                    showAddContractorFragment();
                } else {
                    mListener.onRegistrationSuccess(u);
                }
            }

        }

        @Override
        protected void onErrorOrWrongData(boolean status, Object response) {
            // A null response is treated as the captcha being cancelled and is reported to the
            // host.
            if(response == null) {
                mListener.onCaptchaCancel();
                return;
            }
            if(getView()!= null) {
                if (response instanceof ServerError) {
                    ServerError error = (ServerError) response;
                    // For WrongCaptchaException, shows the server's HTML message and retries the
                    // same login once the dialog is dismissed, leaving the loading view and
                    // mDataLoaded unchanged.
                    if (error.getException().equals("WrongCaptchaException")) {
                        String title = error.getException();
                        final String message = error.getMessage();
                        AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(getContext());
                        resultDialogBuilder.setMessage(Html.fromHtml(message));
                        if (title != null) {
                            resultDialogBuilder.setTitle(title);
                        }
                        resultDialogBuilder.setPositiveButton("OK", null);
                        final AlertDialog resultDialog = resultDialogBuilder.create();

                        // retry the login once the captcha error has been dismissed
                        resultDialog.setOnDismissListener(dialog -> {
                            resultDialog.dismiss();
                            getServer().doUserEmailLogin(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), mLoginListener);
                        });
                        resultDialog.show();
                        return;
                    }
                }
            }
            // Any other failure ends the request: taps are accepted again, the loading view is
            // hidden and the base handler reports the error.
            mDataLoaded = true;
            loading.setVisibility(View.GONE);
            super.onErrorOrWrongData(status, response);
        }


    };

    /**
     * Handles the registration request; a non-zero result means the account was created.
     */
    private ServerResponseHandler mRegistrationListener = new ServerResponseHandler(IntegerResponse.class) {
        @Override
        public void onSuccess(Object response) {
            // A zero result is treated as the login already being taken.
            if (((IntegerResponse) response).getResult() != 0) {
                InsiderHelper.registrationEvent(RegistrationFragment.this.getGlobals().getMainActivity());
                // The flag and the credentials are stored before the login call, so if the login
                // fails the next tap goes straight to doUserEmailLogin instead of registering
                // again.
                mUserIsRegistered = true;
                getArguments().putString("login", mEmailEditText.getText().toString());
                getArguments().putString("password", mPasswordEditText.getText().toString());
                getServer().doUserEmailLogin(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), mLoginListener);
            } else {
                mDataLoaded = true;
                loading.setVisibility(View.GONE);
                ErrorHandler.showError(R.string.server_error, "Пользователь с таким логином уже существует.");
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean status, Object response) {
            mDataLoaded = true;
            loading.setVisibility(View.GONE);
            if (response instanceof ServerError) {
                ServerError error = (ServerError) response;
                // UserCreatingProblem is shown as the same duplicate-login message; any other
                // error goes to the base handler.
                if (error.getException().equals("UserCreatingProblem")) {
                    ErrorHandler.showError(R.string.server_error, "Пользователь с таким логином уже существует.");
                    return;
                }
            }
            super.onErrorOrWrongData(status, response);
        }
    };


}
