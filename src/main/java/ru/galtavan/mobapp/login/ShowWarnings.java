/*
 * Deferred operation that collects one or more warning texts and shows them together in a single
 * error dialog titled with the localized "attention" string.
 */
package ru.galtavan.mobapp.login;

import android.content.Context;
import android.text.TextUtils;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.server.StdErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class ShowWarnings implements UIThreadOperation {
    private List<String> mWarnings = new ArrayList<String>();

    /**
     * The list is copied on construction, so later changes to the caller's list do not affect the
     * dialog.
     */
    public ShowWarnings(String warning) {
        mWarnings.add(warning);
    }

    public ShowWarnings(List<String> warnings) {
        mWarnings.addAll(warnings);
    }

    @Override
    public void execute(Context context) {
        // Warnings are joined with newlines, one per line; for example, "a" and "b" become "a\nb".
        StdErrorHandler.showErrorDialog(context.getString(R.string.attention), TextUtils.join("\n", mWarnings));
    }
}
