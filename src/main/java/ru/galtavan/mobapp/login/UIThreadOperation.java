/*
 * Deferred UI action: background work returns one of these, and it is later run with a Context on
 * the UI thread.
 */
package ru.galtavan.mobapp.login;

import android.content.Context;

public interface UIThreadOperation {
    public void execute(Context context);
}
