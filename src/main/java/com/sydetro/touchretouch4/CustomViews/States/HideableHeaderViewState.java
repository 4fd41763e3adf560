package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;

/**
 * Keeps whether the header's content is hidden.
 */
public class HideableHeaderViewState extends ViewState {

    private boolean m_hidden;

    public HideableHeaderViewState(HideableHeaderView view) {
        super(view);
        m_hidden = view.isHidden();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((HideableHeaderView) view).setHidden(m_hidden);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putBoolean(key + ".value", m_hidden);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_hidden = prefs.getBoolean(key + ".value", m_hidden);
        return true;
    }
}
