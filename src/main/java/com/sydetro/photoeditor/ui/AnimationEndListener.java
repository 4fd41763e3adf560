package com.sydetro.photoeditor.ui;

import android.view.animation.Animation;

/**
 * An animation listener that only cares about the end: it calls complete(), then hands the end
 * on to the listener it was made with, if any.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener
{
	/**
	 * For new A(new B()), an end runs A's complete(), then B's complete(), then anything B chains.
	 */
	private final AnimationEndListener m_next;

	public AnimationEndListener()
	{
		this(null);
	}

	public AnimationEndListener(AnimationEndListener next)
	{
		m_next = next;
	}

	public abstract void complete();

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// complete() runs before the next link, so the outer listener finishes first.
		complete();
		if (m_next != null)
			m_next.onAnimationEnd(animation);
	}
}
