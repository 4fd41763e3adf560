package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * Keeps a seek bar's progress.
 */
public class SeekBarState extends ViewState {

    private int m_progress;

    public SeekBarState(SeekBar view) {
        super(view);
        m_progress = view.getProgress();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((SeekBar) view).setProgress(m_progress);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_progress);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_progress = prefs.getInt(key + ".value", m_progress);
        return true;
    }
}
