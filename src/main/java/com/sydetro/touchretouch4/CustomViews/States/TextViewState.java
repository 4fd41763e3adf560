/*
 * Adds the view's text as a plain string to the base view state. The text is saved under key +
 * ".value" next to the base flags, read back only when the base state is found, and set on the
 * view by apply.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * Keeps a text view's text.
 */
public class TextViewState extends ViewState {

    private String m_text;

    public TextViewState(TextView view) {
        super(view);
        // toString drops any styling spans, so only the plain characters are kept.
        m_text = view.getText().toString();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((TextView) view).setText(m_text);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putString(key + ".value", m_text);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        // If the base keys exist but no text was saved, the text taken at construction stays.
        m_text = prefs.getString(key + ".value", m_text);
        return true;
    }
}
