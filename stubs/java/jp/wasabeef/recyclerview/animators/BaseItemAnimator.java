/*
 * Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators.BaseItemAnimator); the served
 * 1.1.0 does not have the API the app calls. The support DefaultItemAnimator with its own add and remove
 * animations: a subclass says where an added item comes from and where a removed item goes; moves and
 * changes stay the DefaultItemAnimator's. Additions wait until removals, moves and changes are over.
 */
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Subclasses here are handed only the item's view and, for a removal, its ViewPropertyAnimator,
 * whereas a subclass of the library's BaseItemAnimator runs the add and remove animations of a
 * ViewHolder itself.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {
    private final ArrayList<ViewHolder> mPendingRemovals = new ArrayList<>();
    private final ArrayList<ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final ArrayList<ViewHolder> mAddAnimations = new ArrayList<>();

    protected Interpolator mInterpolator = new DecelerateInterpolator();

    /** Puts the view of an item about to be added where its animation starts (it ends at rest). */
    protected abstract void preAnimateAdd(View view);

    /** Sets, on the animator, where the view of a removed item goes. */
    protected abstract void animateRemoveTo(View view, ViewPropertyAnimator animator);

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        preAnimateAdd(holder.itemView);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        boolean removals = !mPendingRemovals.isEmpty();
        boolean others = super.isRunning();
        for (ViewHolder holder : mPendingRemovals) {
            runRemove(holder);
        }
        mPendingRemovals.clear();
        super.runPendingAnimations();
        long addDelay = Math.max(removals ? getRemoveDuration() : 0,
                others ? Math.max(getMoveDuration(), getChangeDuration()) : 0);
        for (ViewHolder holder : mPendingAdditions) {
            runAdd(holder, addDelay);
        }
        mPendingAdditions.clear();
    }

    private void runRemove(final ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mRemoveAnimations.add(holder);
        animateRemoveTo(view, animation);
        animation.setDuration(getRemoveDuration()).setInterpolator(mInterpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                reset(view);
                if (mRemoveAnimations.remove(holder)) {
                    dispatchRemoveFinished(holder);
                    dispatchFinishedWhenDone();
                }
            }
        }).start();
    }

    private void runAdd(final ViewHolder holder, long delay) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mAddAnimations.add(holder);
        animation.translationX(0).translationY(0).alpha(1)
                .setDuration(getAddDuration()).setStartDelay(delay).setInterpolator(mInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        reset(view);
                        if (mAddAnimations.remove(holder)) {
                            dispatchAddFinished(holder);
                            dispatchFinishedWhenDone();
                        }
                    }
                }).start();
    }

    /** Puts the view back at rest and clears what the animations left on its shared animator. */
    private static void reset(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.animate().setInterpolator(null).setStartDelay(0);
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        if (mPendingRemovals.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Cancelling the view's animator ends a running add or remove through its listener.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (ViewHolder holder : mPendingRemovals) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        mPendingRemovals.clear();
        for (ViewHolder holder : mPendingAdditions) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        mPendingAdditions.clear();
        for (ViewHolder holder : new ArrayList<>(mRemoveAnimations)) {
            holder.itemView.animate().cancel();
        }
        for (ViewHolder holder : new ArrayList<>(mAddAnimations)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty() || super.isRunning();
    }
}
