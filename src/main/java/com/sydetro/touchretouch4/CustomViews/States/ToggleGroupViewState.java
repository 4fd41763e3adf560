/*
 * Records the group's selected toggle index as the int value; apply restores the base flags, then
 * selects that index again.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;

/**
 * Keeps which toggle of the group is selected.
 */
public class ToggleGroupViewState extends IntViewState {

    public ToggleGroupViewState(ToggleGroupView view) {
        super(view, view.getSelectedIndex());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ToggleGroupView) view).setSelectedIndex(m_value);
    }
}
