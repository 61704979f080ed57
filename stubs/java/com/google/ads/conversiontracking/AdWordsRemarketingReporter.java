/*
 * Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking), a jar that no
 * registry here serves. There is no ads service here: each remarketing report is written to the
 * Android log (tag "AdWordsRemarketing") instead of being sent.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {
    private static final String TAG = "AdWordsRemarketing";

    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        Log.d(TAG, "conversion " + conversionId + " " + customParameters);
    }
}
