/*
 * Hosts a WelcomeQuick inside a bare FrameLayout and keeps whether its header is shown across
 * recreation, defaulting to shown on a fresh start. Back presses click the header while it is
 * visible, a header click finishes the activity, and finish plays a custom transition.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	
	public static final String SHOW_TOP_PANEL = "ShowTopPanel";
	
	private ViewGroup m_root;
	private WelcomeQuick m_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_root = new FrameLayout(this);
		
		if (savedInstanceState != null) {
			m_welcome = new WelcomeQuick(this, m_root, false, savedInstanceState.getBoolean(SHOW_TOP_PANEL));
		} else {		
			m_welcome = new WelcomeQuick(this, m_root, false, true);
		}
		
		setContentView(m_root);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Anything but GONE counts as shown here, while onBackPressed treats only VISIBLE as
		// shown.
		outState.putBoolean(SHOW_TOP_PANEL, m_root.findViewById(R.id.viewHeader).getVisibility() != View.GONE);
	}

    @Override
    public void onBackPressed() {
    	
    	if (m_root.findViewById(R.id.viewHeader).getVisibility() == View.VISIBLE) {
    		m_root.findViewById(R.id.viewHeader).performClick();
    	} else {
    		super.onBackPressed();
    	}
    	
    }

    @Override
	public void finish() {
		super.finish();
		// Runs after super.finish so these animations replace the default exit transition.
		overridePendingTransition(R.anim.show_editor, R.anim.hide_bottom);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.viewHeader) {
	    	this.finish();
		}
	}
}
