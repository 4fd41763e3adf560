package com.sydetro.touchretouch4.CustomViews.States;

import com.sydetro.touchretouch4.CustomViews.NonSwipableViewPager;

/**
 * Keeps the page of a pager that does not swipe.
 */
public class NonSwipableViewPagerState extends ViewPagerState {

    /**
     * This adds nothing to ViewPagerState and only narrows the accepted view type.
     */
    public NonSwipableViewPagerState(NonSwipableViewPager view) {
        super(view);
    }
}
