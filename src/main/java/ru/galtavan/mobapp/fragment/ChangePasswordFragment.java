/*
 * Shows one new-password field, and when the button is pressed with valid input, sends the current
 * user's profile fields together with the new password through the server's updateUserData call.
 * Only a successful response updates the password on the in-memory User and saves the login and
 * new password as credentials in shared preferences; either outcome ends in a toast. A visibility
 * toggle is attached to the field, and the options menu is enabled in onCreate.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.map.UserUpdateContainer;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.util.KeyboardUtils;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.util.ViewUtility;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.UEditText;

public class ChangePasswordFragment extends UDataServiceFragment {

    /**
     * Builds the fragment with its title and an empty argument bundle, passed through the
     * two-argument setArguments of the base class.
     */
    public static ChangePasswordFragment getInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments("Изменение пароля", new Bundle());
        return fragment;
    }


    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Utils.tagScreen(getActivity(), "PasswordChanging", "Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_change_password, container, false);
        final UEditText newPasswordEditText = (UEditText) root.findViewById(R.id.input_password);

        // INVISIBLE hides the message but keeps its space in the layout.
        root.findViewById(R.id.remind_message).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.button_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here, before the keyboard is hidden or any request is built.
                if (!newPasswordEditText.isValid()) {
                    return;
                }

                KeyboardUtils.hideKeyBoard(getActivity());

                // Held in a final local so the success callback updates this same User object.
                final User user = getGlobals().getUser();
                final String newPassword = newPasswordEditText.getText().toString();

                UserUpdateContainer userUpdateContainer = new UserUpdateContainer();
                // The US locale keeps the digits ASCII on any device locale, e.g. 5 March 1990 at
                // midnight becomes "05-03-1990 00:00:00". The other fields are copied unchanged so
                // the update carries the existing profile and only pwd is new.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                userUpdateContainer.birthDate = simpleDateFormat.format(user.getBirthdate());
                userUpdateContainer.email = user.getLogin();
                userUpdateContainer.firstName = user.firstName;
                userUpdateContainer.lastName = user.lastName;
                userUpdateContainer.patronymic = user.patronymic;
                userUpdateContainer.pwd = newPassword;
                userUpdateContainer.agentId = user.getAgentId();


                getServer().updateUserData(userUpdateContainer, getGlobals().getUser(), new ServerResponseHandler(StringResult.class) {
                    @Override
                    protected void onSuccess(Object response) {
                        // Local state changes only after the server accepts, so a failed request
                        // leaves the stored credentials on the old password.
                        user.setPassword(newPassword);
                        SharedPreferencesUtils.setUserCredentials(getActivity(), new UserCredentials(user.getLogin(), newPassword));
                        Toast.makeText(getActivity(), getActivity().getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onErrorOrWrongData(boolean wrongData, Object response) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.password_not_changed), Toast.LENGTH_SHORT).show();
                    }
                });

            }

        });

        // Links the touchable area and the toggle button to the password field so tapping switches
        // whether the text is shown.
        ViewUtility.attachPasswordVisibilitySwitcher(0.5F, 1.0F, 250L, 250L,
                (ViewGroup) root.findViewById(R.id.switchPasswordVisibilityButtonTouchable),
                newPasswordEditText,
                root.findViewById(R.id.switchPasswordVisibilityButton)
        );

        return root;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute items to the activity's options menu.
        setHasOptionsMenu(true);
    }



}
