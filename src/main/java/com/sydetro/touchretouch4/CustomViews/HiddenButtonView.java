/*
 * Frame whose first child is shown only while a stored flag is set; a first child added later gets
 * the flag's visibility too.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a button (its first child) that stays hidden until it is shown.
 */
public class HiddenButtonView extends FrameLayout {

    private boolean m_button_shown;

    public HiddenButtonView(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) == 0)
            child.setVisibility(m_button_shown ? VISIBLE : INVISIBLE);
    }

    public boolean isButtonShown() {
        return m_button_shown;
    }

    public void setButtonShown(boolean shown) {
        m_button_shown = shown;
        // With no child yet, only the flag changes; onViewAdded applies it later.
        if (getChildCount() > 0)
            getChildAt(0).setVisibility(shown ? VISIBLE : INVISIBLE);
    }
}
