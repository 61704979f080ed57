/*
 * Runs VK and Facebook sign-in from the email auth screen. onCreate must be called first: it
 * stores the fragment and its server, builds the button holder and routes clicks to
 * onSocialButtonClick. That method records the provider tag in currentTag and then starts that
 * provider's SDK login, or reuses a live Facebook token. A received token goes through
 * onTokenReceive to the server together with currentTag. A found user is handed to the main
 * activity, while a "bad credantials" reply opens social registration.
 */
package ru.galtavan.mobapp.presenter;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;

import java.util.Arrays;

import ru.galtavan.mobapp.fragment.EmailAuthFragment;
import ru.galtavan.mobapp.fragment.SocialAuthParentFragment;
import ru.galtavan.mobapp.fragment.SocialRegistrFragment;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;

public class SocialAuthPresenterImp implements SocialAuthPresenter,
        TokenReceiveListener {

    private SocialViewHolder holder;
    EmailAuthFragment emailAuthFragment;
    String currentTag;

    Server server;
    Boolean dataLoaded = true;

    /**
     * Parses a StringResult reply, marks the data as loaded and opens the social view with its
     * text.
     */
    IServerResponseListener mListener = new ServerResponseHandler(
            StringResult.class) {
        protected void onSuccess(Object data) {
            dataLoaded = true;
            onStartSocialViewView(((StringResult) data).getResult());
        }
    };

    public void onCreate(EmailAuthFragment emailAuthFragment, View rootView) {
        this.emailAuthFragment = emailAuthFragment;
        this.server = emailAuthFragment.getServer();
        holder = new SocialViewHolder(rootView);
        holder.setButtonsOnClikListener(v -> onSocialButtonClick(v));
    }

    @Override
    public void onSocialButtonClick(View view) {
        // Walks the holder's buttons to find the clicked one. Its tag names the provider, which is
        // kept in currentTag for the later server calls.
        for (View v : holder.buttons) {
            if (view == v) {
                currentTag = (String) v.getTag();
                if (currentTag == "vkontakte") {
                    VKSdk.login(emailAuthFragment.getMainActivity(),
                            "email");
                }

                if (currentTag == "facebook") {
                    // A Facebook token that is still present is sent straight on, and continue
                    // skips the login dialog.
                    if (AccessToken.getCurrentAccessToken()!=null) {
                        onTokenReceive(AccessToken.getCurrentAccessToken().getToken());
                        continue;
                    }
                    LoginManager.getInstance().logInWithReadPermissions(
                            emailAuthFragment.getMainActivity(),
                            Arrays.asList("email", "user_birthday"));
                }
            }
        }
    }

    @Override
    public void onStartSocialViewView(String stringResult) {
        emailAuthFragment.addNewFragment(SocialAuthParentFragment
                .newInstance(stringResult, currentTag));
    }

    @Override
    public void onTokenReceive(final String token) {
        // updateVisibility(false) is called before the request. Both error branches below call it
        // with true, but the success branch does not.
        emailAuthFragment.updateVisibility(false);
        server.postTokenAuth(token, currentTag, new ServerResponseHandler(User.class) {
            @Override
            protected void onSuccess(Object data) {
                // getMainActivity can return null by the time the reply arrives, and in that case
                // the login result is dropped.
                if(emailAuthFragment.getMainActivity() != null)
                    emailAuthFragment.getMainActivity().onTokenLogin((User) data, token, currentTag);
            }

            @Override
            protected void onErrorOrWrongData(boolean isWrongData, Object data) {
                // Only a ServerError with exactly this message is treated as an unknown social
                // account, which leads to registration for the same provider. Every other failure
                // goes to the base handler.
                if (data instanceof ServerError
                        && ((ServerError) data).getMessage().equals(
                        "bad credantials")) {
                    emailAuthFragment
                            .addNewFragment(SocialRegistrFragment
                                    .newInstance(currentTag));
                    emailAuthFragment.updateVisibility(true);
                }
                else {
                    super.onErrorOrWrongData(isWrongData, data);
                    emailAuthFragment.updateVisibility(true);
                }
            }
        });
    }
}
