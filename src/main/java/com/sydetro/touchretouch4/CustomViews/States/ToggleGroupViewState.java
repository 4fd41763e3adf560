package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;

/**
 * Keeps which toggle of the group is selected.
 */
public class ToggleGroupViewState extends ViewState {

    private int m_index;

    public ToggleGroupViewState(ToggleGroupView view) {
        super(view);
        m_index = view.getSelectedIndex();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ToggleGroupView) view).setSelectedIndex(m_index);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_index);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_index = prefs.getInt(key + ".value", m_index);
        return true;
    }
}
