package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;

/**
 * Keeps whether the hidden button is shown.
 */
public class HiddenButtonViewState extends ViewState {

    private boolean m_button_shown;

    public HiddenButtonViewState(HiddenButtonView view) {
        super(view);
        m_button_shown = view.isButtonShown();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((HiddenButtonView) view).setButtonShown(m_button_shown);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putBoolean(key + ".value", m_button_shown);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_button_shown = prefs.getBoolean(key + ".value", m_button_shown);
        return true;
    }
}
