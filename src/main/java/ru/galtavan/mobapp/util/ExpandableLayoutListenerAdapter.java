/*
 * Gives each ExpandableLayoutListener callback an empty body, so subclasses override only the
 * events they need, and being abstract it cannot be created directly.
 */
package ru.galtavan.mobapp.util;

import ru.galtavan.mobapp.view.expandable.ExpandableLayoutListener;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onPreOpen(int number, int global) {
        //пусто
    }

    @Override
    public void onPreClose() {
        //пусто
    }

    @Override
    public void onOpened() {
        //пусто
    }

    @Override
    public void onClosed() {
        //пусто
    }

    @Override
    public void onAnimationStart() {
        //пусто
    }

    @Override
    public void onAnimationEnd() {
        //пусто
    }

    @Override
    public void updateAnimation(int percentage) {
        //пусто
    }
}
