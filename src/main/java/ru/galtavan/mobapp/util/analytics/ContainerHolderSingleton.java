package ru.galtavan.mobapp.util.analytics;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * A singleton for giving components access to the default container for the app.
 */
public class ContainerHolderSingleton {
    /**
     * Stays null until setContainerHolder is called. Callers must handle null.
     */
    private static ContainerHolder sContainerHolder;

    /**
     * Utility class; don't instantiate.
     */
    private ContainerHolderSingleton() {
        // Throwing here also stops creation through reflection.
        throw new AssertionError("Utility class");
    }

    public static ContainerHolder getContainerHolder() {
        return sContainerHolder;
    }

    /**
     * Sets the container holder to the specified value.
     *
     * @param c a container holder
     */
    public static void setContainerHolder(ContainerHolder c) {
        sContainerHolder = c;
    }
}
