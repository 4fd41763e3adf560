/*
 * Saves a ViewPager's current page index when built, and apply moves the given pager back to that
 * page after the base apply has run.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;
import android.support.v4.view.ViewPager;

/**
 * Keeps a view pager's current page.
 */
public class ViewPagerState extends IntViewState {

    public ViewPagerState(ViewPager view) {
        super(view, view.getCurrentItem());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ViewPager) view).setCurrentItem(m_value);
    }
}
