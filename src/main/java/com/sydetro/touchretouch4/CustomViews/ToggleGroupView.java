package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of toggles of which one is selected: a click on a child selects it and clears the others.
 */
public class ToggleGroupView extends LinearLayout implements View.OnClickListener {

    public interface OnToggleListener {
        void onToggle(ToggleGroupView group, int index);
    }

    private OnToggleListener m_listener;

    public ToggleGroupView(Context context) {
        super(context);
    }

    public ToggleGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(View v) {
        setSelectedIndex(indexOfChild(v));
        if (m_listener != null)
            m_listener.onToggle(this, getSelectedIndex());
    }

    /**
     * -1 when no child is selected.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).isSelected())
                return i;
        return -1;
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }
}
