/*
 * Small view helpers: a frame length for 60 frames per second, a membership test on a drawable
 * state array, and view id generation. Below API 17 the ids come from a shared atomic counter;
 * from API 17 on, the platform's View.generateViewId is used.
 */
package ru.galtavan.mobapp.view.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    /**
     * Integer division makes this 16 ms, not 16.67.
     */
    public static final long FRAME_DURATION = 1000 / 60;

    public static boolean hasState(int[] drawableState, int state) {
        if (drawableState == null)
            return false;
        for (int drawableStateConstant : drawableState) {
            if (drawableStateConstant == state)
                return true;
        }
        return false;
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set retries if another thread moved the counter between get and set, so
            // each caller gets a distinct value; the old value is returned, so ids start at 1.
            while (true) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
