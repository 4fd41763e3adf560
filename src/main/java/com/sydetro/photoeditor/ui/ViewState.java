package com.sydetro.photoeditor.ui;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Snapshot of a view's enabled, selected and visibility flags, taken when made. Subclasses add the
 * values of their view type. Saved to preferences under a key prefix and read back from them.
 */
public class ViewState
{
    private boolean m_enabled;
    private boolean m_selected;
    private int m_visibility;

    public ViewState(View view)
    {
        m_enabled = view.isEnabled();
        m_selected = view.isSelected();
        m_visibility = view.getVisibility();
    }

    public void apply(View view)
    {
        view.setEnabled(m_enabled);
        view.setSelected(m_selected);
        view.setVisibility(m_visibility);
    }

    /**
     * For key "17" this writes 17.enabled, 17.selected and 17.visibility; subclasses add 17.value.
     */
    public void save(SharedPreferences.Editor editor, String key)
    {
        editor.putBoolean(key + ".enabled", m_enabled);
        editor.putBoolean(key + ".selected", m_selected);
        editor.putInt(key + ".visibility", m_visibility);
    }

    /**
     * Returns false, leaving the snapshot as it is, when nothing was saved under key.
     */
    public boolean load(SharedPreferences prefs, String key)
    {
        // The visibility key marks that a state exists. A missing enabled or selected falls back
        // to the snapshot.
        if (!prefs.contains(key + ".visibility"))
            return false;
        m_enabled = prefs.getBoolean(key + ".enabled", m_enabled);
        m_selected = prefs.getBoolean(key + ".selected", m_selected);
        m_visibility = prefs.getInt(key + ".visibility", m_visibility);
        return true;
    }
}
