/*
 * Records whether the hidden button is shown as 1 or 0; apply restores the base flags, then shows
 * the button for any nonzero value.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;

/**
 * Keeps whether the hidden button is shown.
 */
public class HiddenButtonViewState extends IntViewState {

    public HiddenButtonViewState(HiddenButtonView view) {
        super(view, view.isButtonShown() ? 1 : 0);
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((HiddenButtonView) view).setButtonShown(m_value != 0);
    }
}
