package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of toggles of which one is selected: a click on a child selects it and clears the others.
 */
public class ToggleGroupView extends LinearLayout implements View.OnClickListener {

    public ToggleGroupView(Context context) {
        super(context);
    }

    /**
     * Every child added, from a layout or from code, gets this group as its only click listener,
     * replacing any listener set on it before.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // indexOfChild gives -1 for a view that is not a child, and -1 clears every selection.
        setSelectedIndex(indexOfChild(v));
    }

    /**
     * -1 when no child is selected.
     */
    public int getSelectedIndex() {
        // If several children are selected, the lowest index is returned.
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).isSelected())
                return i;
        return -1;
    }

    public void setSelectedIndex(int index) {
        // Any index outside 0..count-1, such as -1, leaves no child selected.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }
}
