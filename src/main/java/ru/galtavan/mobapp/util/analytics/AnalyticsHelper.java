package ru.galtavan.mobapp.util.analytics;

import ru.galtavan.mobapp.fragment.UFragment;

public class AnalyticsHelper {

    /**
     * The fragment's tag for log and analytics lines. A fragment without a tag is named by its
     * class, and a missing fragment gives "none", so the result is never null.
     */
    public static String getFragmentTag(UFragment fragment) {
        if (fragment == null) {
            return "none";
        }
        String tag = fragment.getFragmentTag();
        return tag != null ? tag : fragment.getClass().getSimpleName();
    }
}
