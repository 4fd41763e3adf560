/*
 * Shows the welcome pages in an information window; hiding it releases the adapter's media player
 * and stores need_show_welcome as false.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.Settings;

/**
 * The welcome pages; once they are left they are not shown again on start.
 */
public class WelcomeQuick extends InformationWindow {

	public WelcomeQuick(Context context, ViewGroup container, boolean show_as_popup, boolean show_top_panel) {
		super(context, container, show_as_popup);
		setTitle(R.string.welcome);
		// Without the header, the first page has no view that leads to hide.
		if (!show_top_panel) {
			getHeader().setVisibility(View.GONE);
		}
	}

	@Override
	public void init() {
		super.init();
		// Runs during the base constructor.
		setAdapter(new WelcomeAdapter(m_context, getViewPager(), false));
	}

	@Override
	protected void hide() {
		((WelcomeAdapter) getAdapter()).releaseMediaPlayer();
		Settings.setBooleanPreference(m_context, "need_show_welcome", false);
		Settings.commit();
		super.hide();
	}
}
