package ru.galtavan.mobapp;

public class Config {
    /**
     * The && false keeps this off in every build, debug builds included.
     */
    public static final boolean availabilityCacheDebug = BuildConfig.DEBUG && false;

    public static final String ADWORDS_CONVERSION_ID = "YOUR_ADWORDS_CONVERSION_ID";

    public static final String TAG_MANAGER_ID = "YOUR_TAG_MANAGER_ID";

    /**
     * Base URL of the shop's API; every Server request path is relative to it. Runs and tests point it
     * elsewhere with the system property galtavan.api.url, read on each request.
     */
    public static final String API_URL = "http://api.stage.shop.example/api/u/v1_0/app/";
}
