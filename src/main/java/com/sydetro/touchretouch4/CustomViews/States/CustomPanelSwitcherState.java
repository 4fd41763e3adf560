package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;

/**
 * Keeps which panel the switcher shows.
 */
public class CustomPanelSwitcherState extends ViewState {

    private int m_displayed_child;

    public CustomPanelSwitcherState(CustomPanelSwitcher view) {
        super(view);
        m_displayed_child = view.getDisplayedChild();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((CustomPanelSwitcher) view).setDisplayedChild(m_displayed_child);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_displayed_child);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_displayed_child = prefs.getInt(key + ".value", m_displayed_child);
        return true;
    }
}
