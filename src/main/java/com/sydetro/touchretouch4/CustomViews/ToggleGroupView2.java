package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of toggles that switch on and off each by itself; the selection is a bit mask by child index.
 */
public class ToggleGroupView2 extends LinearLayout implements View.OnClickListener {

    public interface OnToggleListener {
        void onToggle(ToggleGroupView2 group, int index, boolean selected);
    }

    private OnToggleListener m_listener;

    public ToggleGroupView2(Context context) {
        super(context);
    }

    public ToggleGroupView2(Context context, AttributeSet attrs) {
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
        v.setSelected(!v.isSelected());
        if (m_listener != null)
            m_listener.onToggle(this, indexOfChild(v), v.isSelected());
    }

    public int getSelection() {
        int mask = 0;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).isSelected())
                mask |= 1 << i;
        return mask;
    }

    public void setSelection(int mask) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected((mask & (1 << i)) != 0);
    }
}
