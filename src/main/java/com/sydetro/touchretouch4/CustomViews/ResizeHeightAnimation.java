/*
 * View animation that rewrites the target's layout height each frame, between two fixed heights.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another.
 */
public class ResizeHeightAnimation extends Animation {
    private final View m_view;
    private final int m_from_height;
    private final int m_to_height;

    public ResizeHeightAnimation(View view, int from_height, int to_height) {
        m_view = view;
        m_from_height = from_height;
        m_to_height = to_height;
    }

    @Override
    protected void applyTransformation(float interpolated_time, Transformation t) {
        // Rounded linear blend: from 100 to 300 at interpolated time 0.25 gives 100 + 200 × 0.25 =
        // 150.
        m_view.getLayoutParams().height = Math.round(m_from_height + (m_to_height - m_from_height) * interpolated_time);
        m_view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change while the animation runs.
        return true;
    }
}
