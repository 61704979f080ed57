package ru.galtavan.mobapp.ui.main;

import android.support.v4.app.Fragment;

import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;

/**
 * Decides what a newly resumed fragment means for the basket summary bar.
 */
public class BasketSummaryHelper {

    public enum Action {
        /**
         * The fragment hosts the summary: it becomes the summary container and the bar shows.
         */
        SHOW,
        /**
         * A screen without the summary: the bar hides.
         */
        HIDE,
        /**
         * A part of a screen that hosts the summary (a page or child of a container): nothing
         * changes.
         */
        KEEP
    }

    public Action resolveAction(Fragment fragment) {
        if (fragment instanceof UBasketSummaryContainer) {
            return Action.SHOW;
        }
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof UBasketSummaryContainer) {
                return Action.KEEP;
            }
        }
        return Action.HIDE;
    }
}
