package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;

/**
 * Keeps which toggles of the group are on.
 */
public class ToggleGroupViewState2 extends ViewState {

    private int m_selection;

    public ToggleGroupViewState2(ToggleGroupView2 view) {
        super(view);
        m_selection = view.getSelection();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ToggleGroupView2) view).setSelection(m_selection);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_selection);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_selection = prefs.getInt(key + ".value", m_selection);
        return true;
    }
}
