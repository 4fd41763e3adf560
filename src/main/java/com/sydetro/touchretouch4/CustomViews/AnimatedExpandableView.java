/*
 * Animates the container's layout height with a ValueAnimator from its current height to a target.
 * A WRAP_CONTENT target is first turned into pixels by measuring the content at the current width,
 * so the animator has a real end value. When the animation ends, the layout height is set to the
 * requested value itself; for WRAP_CONTENT this lets the container follow later content changes.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydetro.photoeditor.ui.AnimationEndListener;

/**
 * Container whose height is animated to a size in px or to WRAP_CONTENT.
 */
public class AnimatedExpandableView extends LinearLayout {

    public AnimatedExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resizeTo(int height, int duration) {
        resizeTo(height, duration, null);
    }

    /**
     * The listener, if any, completes when the new height is set.
     */
    public void resizeTo(final int height, int duration, final AnimationEndListener listener) {
        int to = height;
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // An exact current width with an unspecified height yields the height the children
            // want; content needing 240 px gives to = 240.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            to = getMeasuredHeight();
        }
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the layout params; requestLayout
                // makes the parent lay the view out again with it.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Uses height, not to, so a WRAP_CONTENT request ends as WRAP_CONTENT rather than
                // the measured pixels.
                getLayoutParams().height = height;
                requestLayout();
                if (listener != null) {
                    listener.complete();
                }
            }
        });
        animator.start();
    }
}
