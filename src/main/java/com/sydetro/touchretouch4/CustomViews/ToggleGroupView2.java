package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of toggles that switch on and off each by itself; the selection is a bit mask by child index.
 */
public class ToggleGroupView2 extends LinearLayout implements View.OnClickListener {

    public ToggleGroupView2(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each child flips on its own, and the other children keep their state.
        v.setSelected(!v.isSelected());
    }

    public int getSelection() {
        // Bit i stands for child i: children 0 and 2 selected give 0b101 = 5. Java takes the shift
        // count mod 32, so child 32 shares bit 0.
        int mask = 0;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).isSelected())
                mask |= 1 << i;
        return mask;
    }

    public void setSelection(int mask) {
        // Mask bits past the child count are ignored, and each child whose bit is clear is
        // deselected.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected((mask & (1 << i)) != 0);
    }
}
