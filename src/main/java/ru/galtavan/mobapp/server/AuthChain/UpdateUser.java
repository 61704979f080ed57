/*
 * Validates a reused saved session by asking the server to refresh the user data. A ServerError
 * clears the saved cookie and captcha and reruns the previous step; any other response goes to the
 * caller's listener.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;
import android.content.SharedPreferences;

import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;

public class UpdateUser  extends BaseChain{

    private final Context context;
    private IServerResponseListener listener;
    Server server;
    /**
     * The step that created this one; it is re-executed on failure, and on that path the caller's
     * listener is not called from here.
     */
    BaseChain previous;

    public UpdateUser(BaseChain previous, Context context, Server server, IServerResponseListener listener) {
        this.context = context;
        this.server = server;
        this.listener = listener;
        this.previous = previous;
    }

    @Override
    public void execute() {
        server.updateUserDataFromServer(new mListener());
    }


    private class mListener implements IServerResponseListener{

        @Override
        public void OnResponse(boolean stageReached, Object error) {
            if (error instanceof ServerError) {
                // saved session is no longer valid: drop it and rerun the previous step
                SharedPreferences preferences = context.getSharedPreferences(ShowCaptcha.CAPTCHA_PREF_KEY, Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
                previous.execute();
            } else {
                listener.OnResponse(stageReached, error);
            }
        }
    }
}
