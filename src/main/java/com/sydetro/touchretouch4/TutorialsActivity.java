/*
 * Full-screen activity that hosts a TutorialsQuick panel in a plain FrameLayout and exits with a
 * slide-down transition. While the panel's header is visible, back clicks the header instead of
 * leaving, so the header's own click handling runs.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutorialsActivity extends Activity implements View.OnClickListener
{
	private ViewGroup m_root;
	private TutorialsQuick m_tutorials;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		m_root = new FrameLayout( this );
		m_tutorials = new TutorialsQuick( this, m_root, false );
		
		setContentView( m_root );
	}

	@Override
	public void onBackPressed() {
		// Expects TutorialsQuick to have inflated a viewHeader; back closes the activity only when
		// that header is not visible.
		if (m_root.findViewById(R.id.viewHeader).getVisibility()!=View.VISIBLE) {
			super.onBackPressed();
		} else {
			m_root.findViewById(R.id.viewHeader).performClick();
		}
	}

    @Override
    public void finish(){
        super.finish();
        // Set in finish, so every exit, including the default back, uses the
        // show_editor/hide_bottom pair.
        overridePendingTransition(R.anim.show_editor, R.anim.hide_bottom);
    }

	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		
		if( id == R.id.viewHeader )
			finish();
	}
}
