/*
 * Deferred operation that holds a server response and, when executed, passes it to
 * StdErrorHandler's standard error-or-wrong-data handling.
 */
package ru.galtavan.mobapp.login;

import android.content.Context;

import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.StdErrorHandler;

public class ShowStdErrorDialog implements UIThreadOperation {
    private ParsedResponse mResults;

    public ShowStdErrorDialog(ParsedResponse results) {
        mResults = results;
    }

    @Override
    public void execute(Context context) {
        StdErrorHandler.onErrorOrWrongData(mResults);
    }
}
