/*
 * Vertical layout whose first child acts as a header: the group listens to its clicks, and each
 * click flips a hidden flag that makes every other child GONE or VISIBLE. Children added later
 * follow the current flag.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical group whose first child is a header: a click on it hides or shows the other children.
 */
public class HideableHeaderView extends LinearLayout implements View.OnClickListener {

    private boolean m_hidden;

    public HideableHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The index is checked as the child is added, so the header must be the first child added.
        if (indexOfChild(child) == 0)
            child.setOnClickListener(this);
        else
            child.setVisibility(m_hidden ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        setHidden(!m_hidden);
    }

    public boolean isHidden() {
        return m_hidden;
    }

    public void setHidden(boolean hidden) {
        m_hidden = hidden;
        // Starts at 1 so the header itself always stays visible and clickable.
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(hidden ? GONE : VISIBLE);
    }
}
