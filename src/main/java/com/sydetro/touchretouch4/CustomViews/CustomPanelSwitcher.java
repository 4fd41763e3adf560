/*
 * Frame that shows one child at a time: the stored index makes the matching child VISIBLE and
 * every other child GONE, both when the index is set and when a child is added.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of its child panels at a time.
 */
public class CustomPanelSwitcher extends FrameLayout {

    private int m_displayed_child;

    public CustomPanelSwitcher(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added later takes its visibility from the stored index, so the index can be set
        // before the children exist.
        child.setVisibility(indexOfChild(child) == m_displayed_child ? VISIBLE : GONE);
    }

    public int getDisplayedChild() {
        return m_displayed_child;
    }

    /**
     * An index with no matching child leaves every child GONE.
     */
    public void setDisplayedChild(int index) {
        m_displayed_child = index;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
    }
}
