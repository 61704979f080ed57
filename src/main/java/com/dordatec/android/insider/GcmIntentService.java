/*
 * Declares an IntentService whose intent handler has an empty body, so every intent delivered to
 * it is accepted and ignored.
 */
package com.dordatec.android.insider;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * GCM service class.
 */
    public class GcmIntentService extends IntentService {
        private static final String TAG = "GcmIntentService";

        public GcmIntentService() {
            super("xxxx");
        }

        @Override
        protected void onHandleIntent(Intent intent) {

        }

        /**
         * Plain methods, not IntentService overrides, each with an empty body.
         */
        protected void onMessage(Context context, Intent intent) {
        }

        protected void onRegistered(Context context, String registrationId) {
        }

        protected void onUnregistered(Context context, String registrationId) {
        }

}
