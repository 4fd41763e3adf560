package com.sydetro.photoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame whose children can be cut off from touches for a while, e.g. while the user draws on the
 * image.
 */
public class ChildClicksBlocker extends FrameLayout
{
	private boolean m_blocked;

	public ChildClicksBlocker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * This takes effect at the next touch event. A child already touched then gets a cancel.
	 */
	public void blockAllChildClicks()
	{
		m_blocked = true;
	}

	public void unblockAllChildClicks()
	{
		m_blocked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// While blocked every touch stops here and never reaches a child.
		return m_blocked || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A blocked touch is swallowed without making a click on the frame itself.
		return m_blocked || super.onTouchEvent(event);
	}
}
