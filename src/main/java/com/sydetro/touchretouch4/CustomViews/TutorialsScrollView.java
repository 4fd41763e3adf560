package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of a tutorial page: once scrolled down to the text under the buttons (the min Y
 * scroll), it is not scrolled back above it; the buttons lead back up.
 */
public class TutorialsScrollView extends ScrollView {
    /**
     * The value is 0 until setMinYScroll is called.
     */
    private int m_min_y_scroll;

    public TutorialsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinYScroll(int min_y_scroll) {
        m_min_y_scroll = min_y_scroll;
    }

    @Override
    protected void onOverScrolled(int scroll_x, int scroll_y, boolean clamped_x, boolean clamped_y) {
        // Only a scroll that starts at or below the limit and would end above it is held at the
        // limit. With a limit of 300, at 350, a fling to 100 stops at 300. A scroll that starts
        // above the limit moves freely.
        if (getScrollY() >= m_min_y_scroll && scroll_y < m_min_y_scroll) {
            scroll_y = m_min_y_scroll;
        }
        super.onOverScrolled(scroll_x, scroll_y, clamped_x, clamped_y);
    }
}
