/*
 * Screen that hands a bare frame to InfoQuick for its content and closes with a custom transition
 * when its header is tapped or back is pressed.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AboutUsActivity extends Activity implements View.OnClickListener
{
	private ViewGroup m_root;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		m_root = new FrameLayout( this );
		new InfoQuick( this, m_root, false );

		setContentView( m_root );
	}

	@Override
	public void onBackPressed()
	{
		// Back acts as a click on the header view found in the built layout.
		m_root.findViewById( R.id.viewHeader ).performClick();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called right after finish, so closing uses these two animations instead of the default
		// ones.
		overridePendingTransition( R.anim.show_editor, R.anim.hide_bottom );
	}

	@Override
	public void onClick( View v )
	{
		if( v.getId() == R.id.viewHeader )
			finish();
	}
}
