/*
 * Records the seek bar's progress as the int value and sets it back on apply, after the base
 * flags.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;
import android.widget.SeekBar;

/**
 * Keeps a seek bar's progress.
 */
public class SeekBarState extends IntViewState {

    public SeekBarState(SeekBar view) {
        super(view, view.getProgress());
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((SeekBar) view).setProgress(m_value);
    }
}
