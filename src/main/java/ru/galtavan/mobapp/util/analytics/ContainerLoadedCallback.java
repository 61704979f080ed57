package ru.galtavan.mobapp.util.analytics;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.Map;

/**
 * Registers custom function call macros for a Tag Manager container.
 */
public class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
    /**
     * Each name gets its own CustomMacroCallback, so the "increment" counter is not shared with
     * the instance registered for "mod".
     */
    public static void registerCallbacksForContainer(Container container) {
        // Register two custom function call macros to the container.
        container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
        container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
    }

    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
    }

    /**
     * Custom function call tag callback that does nothing.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
        }
    }

    /**
     * Custom macro callback: "increment" returns a growing call counter,
     * "mod" returns key1 modulo key2.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        private int numCalls;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("increment".equals(name)) {
                // Pre-increment, so the first call returns 1, then 2, and so on. The count is kept
                // per callback instance.
                return ++numCalls;
            } else if ("mod".equals(name)) {
                // key1 must be a Long and key2 a numeric String. Otherwise the call throws
                // ClassCastException or NumberFormatException. A missing key1 throws
                // NullPointerException on unboxing.
                Long key1 = (Long) parameters.get("key1");
                int key2 = Integer.valueOf((String) parameters.get("key2"));
                // Key2 "0" throws ArithmeticException. The sign follows key1: 17 % 5 is 2, and -7
                // % 3 is -1.
                return key1 % key2;

            } else {
                // Any name other than "increment" or "mod" is rejected.
                throw new IllegalArgumentException("Custom macro name: " + name +
                        " is not supported.");
            }
        }
    }

}
