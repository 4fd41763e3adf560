package com.sydetro.touchretouch4.UIMenus;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.sydetro.photoeditor.ui.AnimationEndListener;

/**
 * The editor's main tool menu: the top and bottom panels over the image, which stay while the
 * tool menus come and go.
 */
public abstract class MainToolMenu extends UIMenu {

	/**
	 * Set after the super call, so the flag changes only once the base show or hide returns.
	 */
	private boolean m_panels_visible;
	private View m_clicked_view;

	public MainToolMenu(PhotoEditorActivity activity, ViewGroup root, int layout) {
		super(activity, root, layout);
	}

	/**
	 * A tool menu was attached; the menu gets the click that opened it.
	 */
	public abstract void onToolMenuAttached(com.sydetro.photoeditor.ui.UIMenu menu);

	/**
	 * @return	TRUE if the menu handled Back
	 */
	public abstract boolean onBackPressedProcessed();

	public abstract void showTopPanel(Animation animation);

	public abstract void hideTopPanel(Animation animation);

	public abstract void showBottomPanel(AnimationEndListener listener);

	public abstract void hideBottomPanel(AnimationEndListener listener);

	public void showBottomPanel() {
		showBottomPanel(null);
	}

	public void hideBottomPanel() {
		hideBottomPanel(null);
	}

	public void onImagePicked() {
	}

	public void onImageLoaded() {
		getContext().setNeedsRedraw(true);
	}

	@Override
	public void showMenu() {
		super.showMenu();
		m_panels_visible = true;
	}

	@Override
	public void hideMenu() {
		super.hideMenu();
		m_panels_visible = false;
	}

	public boolean isPanelsVisible() {
		return m_panels_visible;
	}

	/**
	 * Remembers the view whose click goes through, for getClickedView.
	 */
	@Override
	protected View setOnClickListener(int id, final View.OnClickListener listener) {
		// Every listener registered here is wrapped, so getClickedView covers all of this menu's
		// buttons. A null listener throws on click.
		return super.setOnClickListener(id, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is recorded before the listener runs, so the listener can already read
				// it.
				m_clicked_view = v;
				listener.onClick(v);
			}
		});
	}

	/**
	 * @return	the view of this menu clicked last, or null
	 */
	protected View getClickedView() {
		// The value is never cleared and keeps the last view even after the menu hides.
		return m_clicked_view;
	}
}
