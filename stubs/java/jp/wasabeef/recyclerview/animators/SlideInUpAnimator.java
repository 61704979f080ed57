/*
 * Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators.SlideInUpAnimator); the served
 * 1.1.0 does not have the API the app calls. Added items slide up into place from one item height
 * below; removed items slide down and fade out; the given interpolator paces both.
 */
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class SlideInUpAnimator extends BaseItemAnimator {

    public SlideInUpAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void preAnimateAdd(View view) {
        view.setTranslationY(view.getHeight());
        view.setAlpha(0);
    }

    @Override
    protected void animateRemoveTo(View view, ViewPropertyAnimator animator) {
        animator.translationY(view.getHeight()).alpha(0);
    }
}
