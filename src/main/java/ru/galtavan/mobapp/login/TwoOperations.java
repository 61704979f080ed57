/*
 * Composite UI operation that runs two operations in order, first then second. Either slot may be
 * null and is then skipped.
 */
package ru.galtavan.mobapp.login;

import android.content.Context;

public class TwoOperations implements UIThreadOperation {
    private UIThreadOperation mFirst, mSecond;

    TwoOperations(UIThreadOperation first, UIThreadOperation second) {
        mFirst = first;
        mSecond = second;
    }

    @Override
    public void execute(Context context) {
        if (mFirst != null) {
            mFirst.execute(context);
        }
        if (mSecond != null) {
            mSecond.execute(context);
        }
    }
}
