package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * A view state with one int value of its view type; subclasses give the value back in apply.
 */
public abstract class IntViewState extends ViewState {

    protected int m_value;

    public IntViewState(View view, int value) {
        super(view);
        m_value = value;
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        // The value goes under "<key>.value", next to the base keys.
        editor.putInt(key + ".value", m_value);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        // A missing value keeps the snapshot's; whether a state exists is decided by the base's
        // visibility key.
        m_value = prefs.getInt(key + ".value", m_value);
        return true;
    }
}
