package com.sydetro.photoeditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.sydetro.photoeditor.PhotoEditorActivity;

/**
 * Base for a panel inflated from getLayoutId() and kept in the owning UIMenu's view list; the menu
 * is also its event listener.
 */
@SuppressLint("ClickableViewAccessibility") public abstract class MenuPanel
{
	public interface PanelEventListener
	{
		void onStartHiding(MenuPanel p);
		void onRemoved(MenuPanel p) ;
	}

	protected final PhotoEditorActivity m_context;
	protected final UIMenu m_tool_menu;
	protected final PanelEventListener m_listener;
	protected final Bundle m_params;
	protected View m_view;

	public MenuPanel(UIMenu tool_menu)
	{
		this(tool_menu, null);
	}

	/**
	 * The constructor calls the abstract createView(), getLayoutId() and init(Bundle) before
	 * subclass fields are initialized, so overrides must not depend on their own field
	 * initializers.
	 */
	public MenuPanel(UIMenu tool_menu, Bundle params)
	{
		m_context = tool_menu.getContext();
		m_tool_menu = tool_menu;
		m_listener = tool_menu;
		m_params = params;
		m_view = createView(getLayoutId());
		init();
	}

	private void init()
	{
		// When background init is enabled, init(Bundle) runs off the UI thread and must not touch
		// views attached to the window; adding the view is still posted to the UI thread.
		if (isInitInBackgroundEnabled())
			new Thread()
			{
				public void run()
				{
					init(m_params);
					addMenuView();
				}
			}.start();
		else
		{
			init(m_params);
			addMenuView();
		}
	}

	protected Context getContext()
	{
		return m_context;
	}

	private void addMenuView()
	{
		m_tool_menu.performUIAction(new Runnable()
		{
			@Override public void run()
			{
				// The view is added hidden; it stays GONE until show() is called, unless the panel
				// was already attached.
				m_view.setVisibility(View.GONE);
				m_tool_menu.addMenuView(m_view);
				// A panel that is already attached is being rebuilt after a configuration change,
				// so it is not added a second time and its view is made visible again.
				boolean config_changed = isAttached();
				if (!config_changed)
					m_tool_menu.attachMenuPanel(MenuPanel.this);
				onInitComplete(config_changed);
			}
		});
	}

	public final void remove()
	{
		m_tool_menu.performUIAction(new Runnable()
		{
			@Override public void run()
			{
				// Removal and detach run on the UI thread, so isAttached() may still return true
				// until this runs.
				m_tool_menu.removeMenuView(m_view);
				m_tool_menu.detachMenuPanel(MenuPanel.this);
				onRemoved();
			}
		});
	}

	protected boolean isAttached()
	{
		return m_tool_menu.isAttached(this);
	}

	/**
	 *
	 * @return	TRUE if init(Bundle) should run on a background thread
	 */
	protected boolean isInitInBackgroundEnabled()
	{
		return false;
	}

	/**
	 * General handler on complete initialization is added new inflated View to the menu.
	 *
	 * @param config_changed	TRUE if configuration changed
	 */
	protected void onInitComplete(boolean config_changed)
	{
		if (config_changed)
			m_view.setVisibility(View.VISIBLE);
	}

	public void onConfigurationGoingToChange(Configuration new_config)
	{

	}

	/**
	 * The old view belonged to the previous configuration; a new view is inflated and init() runs
	 * again, and the still-attached panel is shown by onInitComplete(true).
	 */
	public void onConfigurationChanged(Configuration new_config)
	{
		//remove stored view, because it's no longer can be attached
		m_tool_menu.removeMenuView(m_view);

		//create new view, and create panel in a new configuration from scratch
		m_view = createView(getLayoutId());
		init();
	}

	public void show(int anim)
	{
		showView(m_view, getAnimation(anim));
	}

	public void hide(int animation)
	{
		hide(animation, null);
	}

	/**
	 * remove() runs only when the hide animation ends, then the caller's listener; the menu is
	 * told at the start through onStartHiding.
	 */
	public void hide(int animation, final AnimationEndListener listener)
	{
		onStartHiding();
		hideView(m_view, getAnimation(animation, new AnimationEndListener()
		{
			@Override public void complete()
			{
				remove();
				if (listener != null)
					listener.complete();
			}
		}));
	}

	public boolean isVisible()
	{
		return m_view.getVisibility() == View.VISIBLE;
	}

	protected final void onStartHiding()
	{
		if (m_listener != null)
			m_listener.onStartHiding(this);
	}

	private final void onRemoved()
	{
		if (m_listener != null)
			m_listener.onRemoved(this);
	}

	/**
	 * The id must exist in this panel's view, or v is null and the call throws.
	 */
	protected View setOnClickListener(int id, View.OnClickListener listener)
	{
		View v = m_view.findViewById(id);
		v.setOnClickListener(listener);
		return v;
	}

	public View findViewById(int id)
	{
		return m_view.findViewById(id);
	}

	protected View createView(int layout)
	{
		return m_tool_menu.createView(layout);
	}

	protected final void showView(View v, Animation anim)
	{
		m_tool_menu.showView(v, anim);
	}

	protected final void hideView(View v, Animation anim)
	{
		m_tool_menu.hideView(v, anim);
	}

	protected final Animation getAnimation(int type)
	{
		return m_tool_menu.getAnimation(type);
	}

	protected final Animation getAnimation(int type, long duration)
	{
		return m_tool_menu.getAnimation(type, duration);
	}

	protected final Animation getAnimation(int type, AnimationEndListener listener)
	{
		return m_tool_menu.getAnimation(type, listener);
	}

	protected final Animation getAnimation(int type, long duration, AnimationEndListener listener)
	{
		return m_tool_menu.getAnimation(type, duration, listener);
	}

	/**
	 * General init handler. Is called on class init and in configuration changes. Views finding and configurations are stored here.
	 *
	 * @param params argument bundle that can be used to hold different options. Can be overriden by child.
	 */
	protected abstract void init(Bundle params);

	/**
	 *
	 * @return	layout resource if for inflating this panel
	 */
	protected abstract int getLayoutId();
}
