package ru.galtavan.mobapp.view.expandable;

/**
 * Callbacks of an ExpandableLayout, in the order they come: onAnimationStart, then onPreOpen or
 * onPreClose, updateAnimation while the size changes, then onAnimationEnd and onOpened or
 * onClosed. A change without animation (duration 0) skips updateAnimation.
 */
public interface ExpandableLayoutListener {
    void onAnimationStart();

    void onAnimationEnd();

    /**
     * @param height the height of the fully open layout
     * @param offset how much taller the layout is about to get
     */
    void onPreOpen(int height, int offset);

    void onPreClose();

    void onOpened();

    void onClosed();

    /**
     * @param percentage how far the layout is open, 0 to 100
     */
    void updateAnimation(int percentage);
}
