/*
 * Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators.FadeInLeftAnimator); the served
 * 1.1.0 does not have the API the app calls. Added items fade in from a quarter of their width to the
 * left; removed items fade out the same way.
 */
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class FadeInLeftAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAdd(View view) {
        view.setTranslationX(-view.getWidth() * .25f);
        view.setAlpha(0);
    }

    @Override
    protected void animateRemoveTo(View view, ViewPropertyAnimator animator) {
        animator.translationX(-view.getWidth() * .25f).alpha(0);
    }
}
