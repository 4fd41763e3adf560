/*
 * Tablet version of the export panel that slides the panel up from the bottom over a fading
 * background, suspending the GL thread while it is shown and resuming it once the slide-out ends.
 * The export pager's selected page is read just before a configuration change and reapplied in
 * init() when the layout is rebuilt.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.UIMenu;

public class ExportPanel extends com.sydetro.touchretouch4.UIMenus.ExportPanel {

    private View m_export_bg;
    private View m_export_panel;
    /**
     * Index of the export pager page. It is 0 until a configuration change stores one, so the
     * first init() opens the first page.
     */
    private int m_curr_page;

    public ExportPanel(UIMenu tool_menu) {
        super(tool_menu);
    }

    @Override
    protected void init(Bundle params) {
        super.init(params);

        m_export_bg = findViewById(R.id.exportBG);
        m_export_panel = findViewById(R.id.exportPanel);
        ViewPager pagerExportWith = (ViewPager)findViewById(R.id.pagerExportWith);
        pagerExportWith.setCurrentItem(m_curr_page);
    }

    @Override
    public void show() {
        m_context.suspendGLThread();
        m_view.setVisibility(View.VISIBLE);
        // Both children are set invisible first, and showView then reveals each one with its own
        // 300 ms animation.
        m_export_bg.setVisibility(View.INVISIBLE);
        m_export_panel.setVisibility(View.INVISIBLE);
        showView(m_export_bg, getAnimation(R.anim.fade_in, 300));
        showView(m_export_panel, getAnimation(R.anim.show_bottom, 300));
    }

    @Override
    public void hide() {
        // Settings are saved before the hide animation starts.
        saveExportSettings();
        m_context.suspendGLThread();
        onStartHiding();
        // Only the panel's slide-out carries the end listener, so remove() and the GL resume run
        // once. The background fade has the same duration.
        hideView(m_export_panel, getAnimation(R.anim.hide_bottom, 300, new AnimationEndListener() {
            @Override
            public void complete() {
                remove();
                m_context.runGLThread();
            }
        }));
        hideView(m_export_bg, getAnimation(R.anim.fade_out, 300));
    }

    @Override
    public void onConfigurationGoingToChange(Configuration newConfig) {
        super.onConfigurationGoingToChange(newConfig);

        // Remember the selected page so init() can restore it after the layout is rebuilt
        ViewPager pagerExportWith = (ViewPager)findViewById(R.id.pagerExportWith);
        m_curr_page = pagerExportWith.getCurrentItem();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resumes the GL thread after the panel has handled the new configuration.
        m_context.runGLThread();
    }

    @Override
    protected void resizeExportSettings(View v) {
        // The GL thread is suspended before the parent resizes the settings view.
        m_context.suspendGLThread();
        super.resizeExportSettings(v);
    }
}
