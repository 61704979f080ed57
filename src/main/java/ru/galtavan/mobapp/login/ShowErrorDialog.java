/*
 * Deferred operation that shows an error dialog with a fixed title and message through
 * StdErrorHandler. The passed Context is not used.
 */
package ru.galtavan.mobapp.login;

import android.content.Context;

import ru.galtavan.mobapp.server.StdErrorHandler;

public class ShowErrorDialog implements UIThreadOperation {
    private String mTitle;
    private String mMessage;

    public ShowErrorDialog(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    @Override
    public void execute(Context context) {
        StdErrorHandler.showErrorDialog(mTitle, mMessage);
    }
}
