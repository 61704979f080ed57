package ru.galtavan.mobapp.view.expandable;

import android.animation.TimeInterpolator;

/**
 * A layout that opens to the height of its content and closes to nothing.
 */
public interface ExpandableLayout {
    /**
     * Opens with the default animation.
     */
    void expand();

    /**
     * Closes with the default animation.
     */
    void collapse();

    /**
     * @param duration in milliseconds; 0 or less opens at once
     * @param interpolator null for the default one
     */
    void expand(long duration, TimeInterpolator interpolator);

    void collapse(long duration, TimeInterpolator interpolator);

    void setListener(ExpandableLayoutListener listener);
}
