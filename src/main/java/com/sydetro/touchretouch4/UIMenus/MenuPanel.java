/*
 * Builds on the shared MenuPanel base with app-specific show and hide behavior. The default
 * animation depends on device type and orientation. A hide always removes the panel when its
 * animation ends, and only then runs the caller's listener. Every view the panel creates gets the
 * Roboto-Light font across its whole hierarchy.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

@SuppressLint("ClickableViewAccessibility")
public abstract class MenuPanel extends com.sydetro.photoeditor.ui.MenuPanel {

    public MenuPanel(UIMenu tool_menu) {
        super(tool_menu);
    }

    public MenuPanel(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    public View getView() {
        return m_view;
    }

    @Override
    protected boolean isInitInBackgroundEnabled() {
        return false;
    }

    /**
     * Only a phablet in portrait orientation slides the panel in from the right; every other case
     * slides it in from the bottom.
     */
    private int defaultShowAnimation() {
        // Only portrait on a phablet slides in from the right; every other case slides in
        // from the bottom.
        return (Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT) && Device.getType(m_context) == Device.PHABLET ? R.anim.show_right : R.anim.show_bottom;
    }

    private int defaultHideAnimation() {
        // Uses the same test as defaultShowAnimation, so the panel leaves from the side it came in
        // on.
        return (Device.getOrientation(m_context) == Configuration.ORIENTATION_PORTRAIT) && Device.getType(m_context) == Device.PHABLET ? R.anim.hide_right : R.anim.hide_bottom;
    }

    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void init(Bundle params);

    public void show() {
        show(defaultShowAnimation());
    }

    @Override
    public void show(int anim) {
        showView(m_view, getAnimation(anim));
    }

    public void hide() {
        hide(null);
    }

    public void hide(final AnimationEndListener listener) {
        hide(defaultHideAnimation(), listener);
    }

    @Override
    public void hide(int animation, final AnimationEndListener listener) {
        // onStartHiding runs before the animation starts, not when it ends.
        onStartHiding();
        hideView(m_view, getAnimation(animation, new AnimationEndListener() {

            @Override
            public void complete() {
                // remove() runs before the caller's listener, so the listener always sees a panel
                // that has already been removed.
                remove();

                if (listener != null) {
                    listener.complete();
                }
            }

        }));
    }

    @Override
    protected View createView(int layout) {
        View v = super.createView(layout);

        Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));

        return v;
    }

}
