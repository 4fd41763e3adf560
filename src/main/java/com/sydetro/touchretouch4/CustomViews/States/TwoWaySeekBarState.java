package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;

/**
 * Keeps a two-way seek bar's value around its middle.
 */
public class TwoWaySeekBarState extends ViewState {

    private int m_value;

    public TwoWaySeekBarState(TwoWaySeekBar view) {
        super(view);
        m_value = view.getValue();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((TwoWaySeekBar) view).setValue(m_value);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_value);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_value = prefs.getInt(key + ".value", m_value);
        return true;
    }
}
