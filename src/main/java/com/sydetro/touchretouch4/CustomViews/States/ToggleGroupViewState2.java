/*
 * Saves and restores the on/off bit mask of a ToggleGroupView2: the constructor stores
 * getSelection() as the inherited int value, and apply writes it back after the base apply runs.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;

/**
 * Keeps which toggles of the group are on.
 */
public class ToggleGroupViewState2 extends IntViewState {

    public ToggleGroupViewState2(ToggleGroupView2 view) {
        super(view, view.getSelection());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ToggleGroupView2) view).setSelection(m_value);
    }
}
