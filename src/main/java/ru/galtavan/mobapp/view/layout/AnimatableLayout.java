/*
 * Relative layout that toggles between hidden and shown by playing one of two animators read from
 * XML attributes. The animators target this view. setYFraction lets them slide it by a fraction of
 * its own height. changeVisibility flips the state only when both animators exist and neither is
 * running.
 */
package ru.galtavan.mobapp.view.layout;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ru.galtavan.mobapp.R;

public class AnimatableLayout extends RelativeLayout {
    Animator hide;
    Animator show;
    /**
     * Tracks the state the last toggle moved to, and starts false, meaning shown.
     */
    boolean isHide;

    public AnimatableLayout(Context context) {
        this(context, null);
    }

    public AnimatableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AnimatableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.animatable_layout);
        // Index 0 holds the hide animation and index 1 the show animation. A resource id of 0
        // means the attribute is absent and that animator stays null.
        int hideAnimID = a.getResourceId(0, 0);
        int showAnimID = a.getResourceId(1, 0);
        a.recycle();
        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        if (hideAnimID != 0){
            hide = AnimatorInflater.loadAnimator(context, hideAnimID);
            hide.setInterpolator(interpolator);
            hide.setTarget(this);
        }
        if (showAnimID != 0){
            show = AnimatorInflater.loadAnimator(context, showAnimID);
            show.setInterpolator(interpolator);
            show.setTarget(this);
        }
        isHide = false;
    }

    public void changeVisibility() {
        // Toggling needs both animations
        if (show==null || hide==null) return;
        // Taps during a running animation are ignored, so the state flag cannot get out of step
        // with what is on screen.
        if (!hide.isRunning() && !show.isRunning()){
            isHide = !isHide;
            if (isHide){
                hide.start();
            }
            else {
                show.start();
            }
        }
    }

    @Keep
    public float getYFraction() {
        int height = getMeasuredHeight();
        // A view not yet measured has height 0 and reports fraction 0 instead of dividing by zero.
        // With height 200 and translationY 50 it returns 0.25.
        return height == 0 ? 0f : getTranslationY() / height;
    }

    // Animated property: translation as a fraction of the measured height
    @Keep
    public void setYFraction(float fraction) {
        // A fraction of 1 with height 200 moves the view 200 pixels down, which is its full
        // height.
        setTranslationY(fraction * getMeasuredHeight());
    }
}
