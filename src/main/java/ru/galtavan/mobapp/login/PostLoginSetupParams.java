/*
 * Bundles the four inputs that PostLoginSetup needs into the single argument an AsyncTask accepts.
 * dataProvider is package-private, which is enough because PostLoginSetup sits in the same
 * package.
 */
package ru.galtavan.mobapp.login;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.settings.AppSettings;

public class PostLoginSetupParams {
    public User user;
    public GlobalState globals;
    public AppSettings settings;
    DataProvider dataProvider;

    public PostLoginSetupParams(AppSettings settings, DataProvider dataProvider, User user,
            GlobalState globals) {
        this.settings = settings;
        this.user = user;
        this.globals = globals;
        this.dataProvider = dataProvider;
    }

}
