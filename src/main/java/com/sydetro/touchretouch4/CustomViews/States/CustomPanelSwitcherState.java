/*
 * Records the switcher's displayed panel index as the int value; apply restores the base flags,
 * then displays that panel again.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;

/**
 * Keeps which panel the switcher shows.
 */
public class CustomPanelSwitcherState extends IntViewState {

    public CustomPanelSwitcherState(CustomPanelSwitcher view) {
        super(view, view.getDisplayedChild());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((CustomPanelSwitcher) view).setDisplayedChild(m_value);
    }
}
