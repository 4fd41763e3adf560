/*
 * Records whether the header's content is hidden as 1 or 0; apply restores the base flags, then
 * hides the content for any nonzero value.
 */
package com.sydetro.touchretouch4.CustomViews.States;

import android.view.View;

import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;

/**
 * Keeps whether the header's content is hidden.
 */
public class HideableHeaderViewState extends IntViewState {

    public HideableHeaderViewState(HideableHeaderView view) {
        super(view, view.isHidden() ? 1 : 0);
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((HideableHeaderView) view).setHidden(m_value != 0);
    }
}
