package ru.galtavan.mobapp;

/**
 * Build flags of the app. The Android Gradle plugin would generate this class; the Maven build here
 * has no such step, so it is kept as a source file. DEBUG is on: the Maven build makes the
 * development (debug) variant only.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
