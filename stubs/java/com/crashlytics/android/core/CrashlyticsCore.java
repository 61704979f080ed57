/*
 * Stand-in for Crashlytics (com.crashlytics.android.core.CrashlyticsCore), which no registry here serves.
 * The core settings of the crash reporting kit: only whether reporting is disabled.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    /** True when the kit must report nothing. */
    public boolean isDisabled() {
        return mDisabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean isDisabled) {
            mDisabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
