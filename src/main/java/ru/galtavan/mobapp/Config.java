package ru.galtavan.mobapp;

public class Config {
    /**
     * The && false keeps this off in every build, debug builds included.
     */
    public static final boolean availabilityCacheDebug = BuildConfig.DEBUG && false;

    public static final String ADWORDS_CONVERSION_ID = "YOUR_ADWORDS_CONVERSION_ID";

    public static final String TAG_MANAGER_ID = "YOUR_TAG_MANAGER_ID";
}
