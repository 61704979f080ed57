/*
 * Runs the Warnings variant of LoginProcess.userLoginPostSetup on an AsyncTask background thread.
 * It returns a ShowWarnings operation when anything went wrong, otherwise null.
 */
package ru.galtavan.mobapp.login;

import android.os.AsyncTask;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.settings.AppSettings;
import ru.galtavan.mobapp.util.Logger;

public class PostLoginSetup extends AsyncTask<PostLoginSetupParams, Void, UIThreadOperation> {

    @Override
    protected UIThreadOperation doInBackground(PostLoginSetupParams... params) {
        // Only the first params element is read; any further elements are ignored.
        User user = params[0].user;
        GlobalState globals = params[0].globals;
        AppSettings settings = params[0].settings;
        DataProvider dataProvider = params[0].dataProvider;

        LoginProcess loginProcess = new LoginProcess();
        Warnings warnings = loginProcess.userLoginPostSetup(globals, settings, dataProvider, user);
        Logger.logD("PostLogin", "user " + user);
        if(!warnings.getWarnings().isEmpty()) {
            return new ShowWarnings(warnings.getWarnings());
        }

        return null;
    }
}
