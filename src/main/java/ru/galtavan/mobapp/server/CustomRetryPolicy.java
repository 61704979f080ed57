package ru.galtavan.mobapp.server;

import com.android.volley.DefaultRetryPolicy;

class CustomRetryPolicy extends DefaultRetryPolicy {

    /**
     * Constructs a retry policy with the given initial timeout, one retry and a backoff multiplier of 1.
     */
    public CustomRetryPolicy(int initialTimeoutMs) {
        // Volley adds timeout × multiplier on a retry, so 60000 ms for the first try gives 120000
        // ms for the single retry.
        super(initialTimeoutMs, 1, 1.0F);
    }
}
