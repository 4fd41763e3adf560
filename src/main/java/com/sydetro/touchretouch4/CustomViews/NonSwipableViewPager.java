/*
 * Pager with touch paging turned off through both touch hooks.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: its pages change only by setCurrentItem.
 */
public class NonSwipableViewPager extends ViewPager {

    public NonSwipableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves touches to the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager never consumes a touch, so no drag can start.
        return false;
    }
}
