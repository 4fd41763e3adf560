package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;

/**
 * Keeps a two-way seek bar's value around its middle.
 */
public class TwoWaySeekBarState extends IntViewState {

    /**
     * The state holds the signed value around the middle, not the raw progress, so apply restores
     * it through setValue.
     */
    public TwoWaySeekBarState(TwoWaySeekBar view) {
        super(view, view.getValue());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((TwoWaySeekBar) view).setValue(m_value);
    }
}
