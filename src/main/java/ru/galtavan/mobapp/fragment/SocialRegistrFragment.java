/*
 * Shows a registration form for a user coming from a social login, prefilled from the provider
 * named by the tag argument. For "facebook" and "vkontakte" it takes that SDK's current access
 * token and asks the provider for the user's name and email, revealing the form once the data
 * arrives. Tapping register validates both fields and posts the token, name, email and tag to the
 * server. The created user then goes to the main activity, and two known server errors get their
 * own messages.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import org.json.JSONException;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.order.shop.DisabledDrawerPannelsFragment;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.FragmentUtils;

public class SocialRegistrFragment extends DisabledDrawerPannelsFragment {
    private static final String URL_KEY = "start_url";
    private static final String TAG_KEY = "tag";
    EditText email, name;
    /**
     * tag names the provider. token is set in onViewCreated and sent unchanged to the server and
     * then to the activity.
     */
    String tag, token;
    View content;
    ProgressBar progressBar;
    ImageView icon;
    @Override
    public String getTitle() {
        return getString(R.string.action_register);
    }

    public static SocialRegistrFragment newInstance(String tag) {
        SocialRegistrFragment socialRegistrFragment = new SocialRegistrFragment();
        Bundle b = new Bundle();
        b.putString(TAG_KEY,tag);
        socialRegistrFragment.setArguments(b);
        return socialRegistrFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tag = getArguments().getString(TAG_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_social_registr, container, false);
        icon = (ImageView) v.findViewById(R.id.socialIcon);
        email = (EditText) v.findViewById(R.id.email);
        name = (EditText) v.findViewById(R.id.name);
        content = v.findViewById(R.id.container);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any other tag leaves token null and the fields empty, and the form keeps the visibility
        // from the layout.
        switch(tag) {
            case "facebook":
                token =  AccessToken.getCurrentAccessToken().getToken();
                // Asks the Graph API for id, name and email of the current login.
                // updateUiVisibility runs before the fields are read, so the form is shown even if
                // a JSON field is missing; the exception is only printed.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                        try {
                            updateUiVisibility(true);
                            name.setText(object.getString("name"));
                            email.setText(object.getString("email"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
                icon.setImageResource(R.drawable.facebook_icon);
                break;

            case "vkontakte":
                // The email comes straight from the VK token, while the name needs a users
                // request. The form is shown only when that request completes.
                token = VKAccessToken.currentToken().accessToken;
                icon.setImageResource(R.drawable.vk_icon);
                email.setText(VKAccessToken.currentToken().email);
                VKApi.users().get().executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        VKList vkList = (VKList)response.parsedModel;
                        VKApiUser vkApiUser = (VKApiUser) vkList.get(0);
                        // Uses the first user in the reply and writes the last name, one space,
                        // and then the first name.
                        name.setText(vkApiUser.last_name +" " + vkApiUser.first_name);
                        updateUiVisibility(true);
                    }
                });
                break;
        }

        view.findViewById(R.id.reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invalid input shows the field errors and sends nothing.
                if (validData()) {
                    // Hides the form behind the spinner while the request is in flight.
                    updateUiVisibility(false);
                    getServer().postTokenReg(token, name.getText().toString(), email.getText().toString(), tag, new ServerResponseHandler(User.class) {
                        @Override
                        protected void onSuccess(Object result) {
                            // Hands the returned user to the activity together with the same token
                            // and tag that were sent.
                            getMainActivity().onTokenLogin((User) result, token, tag);
                        }

                        @Override
                        protected void onErrorOrWrongData(boolean isError, Object errorResult) {
                            // The form is shown again on any failure, so the user can correct the
                            // input and retry.
                            updateUiVisibility(true);
                            // The server's exception name picks the message: "UserCreatingProblem"
                            // shows the email-already-used text and "DuplicateConnectionException"
                            // the duplicate text. Any other error gets the default handling.
                            if (errorResult instanceof ServerError && ((ServerError) errorResult).getException().equals("UserCreatingProblem")) {
                                ErrorHandler.showError(R.string.user_creating_error, R.string.email_already_used);
                            } else if (errorResult instanceof ServerError && ((ServerError) errorResult).getException().equals("DuplicateConnectionException")) {
                                ErrorHandler.showError(R.string.user_creating_error, R.string.duplicate_exception);
                            } else {
                                super.onErrorOrWrongData(isError,errorResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks both fields without stopping at the first failure, so each invalid field gets its
     * error at once. An empty name or an email rejected by FragmentUtils.isValidEmail makes the
     * result false.
     */
    private boolean validData () {
        boolean isValid = true;
        if (name.getText().toString().isEmpty()){
            name.setError(getString(R.string.user_name_is_empty));
            isValid = false;
        }
        if (!FragmentUtils.isValidEmail(email.getText())) {
            email.setError(getString(R.string.invalid_email));
            isValid = false;
        }

        return isValid;
    }

    /**
     * true shows the form and hides the spinner, and false does the reverse.
     */
    private void updateUiVisibility(boolean isLoaded) {
        progressBar.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
        content.setVisibility(isLoaded ? View.VISIBLE : View.GONE);
    }
}
