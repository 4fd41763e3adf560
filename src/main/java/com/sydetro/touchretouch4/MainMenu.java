/*
 * Drives the app's start menu: it inflates the menu layout into a supplied root, wires the buttons
 * to this listener, and routes clicks to import, resume, tutorials, info and log sending through
 * the hosting activity. Showing the menu suspends the activity's GL thread and hiding it resumes
 * it. Non-tablet devices are held in portrait only while the menu is up. A static flag, set and
 * cleared in posted runnables, tracks a long import so back can end its progress display. A
 * separate progress overlay is built lazily in a sibling view holder and torn down by
 * hideProgress.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydetro.photoeditor.Settings;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.FirstScreenView;
import com.sydetro.touchretouch4.CustomViews.ProgressView;

public class MainMenu implements View.OnClickListener
{
	/**
	 * Owning activity; every UI, orientation and GL-thread call goes through it.
	 */
	private MainActivity m_context;
	/**
	 * Container the menu layout is inflated into; every findViewById lookup here searches only its
	 * subtree.
	 */
	private ViewGroup m_root;
    /**
     * Uptime in ms of the last accepted click, which onClick uses to drop clicks closer than 500
     * ms apart; it starts at 0.
     */
    private long m_last_clicked_time;
    private FirstScreenView m_fs_view;
    /**
     * Snapshot taken in onConfigurationGoingToChange and read back in onConfigurationChanged; null
     * until the first snapshot.
     */
    private MenuState m_state;
    /**
     * Set lazily inside showProgress's runnable and cleared by hideProgress, together with the two
     * progress fields below.
     */
    private ViewGroup m_view_holder;
    private ProgressView m_progress_view;
    private View m_progress_container;

	/**
	 * Static, so shared by every MainMenu instance; the constructor resets it to false and the
	 * runnables posted by startLongOperation and finishLongOperation flip it.
	 */
	private static boolean m_longOperationStarted=false;
	
	public MainMenu( MainActivity context, ViewGroup root )
	{
		m_context = context;
		m_root = root;
        m_longOperationStarted=false;
		inflate();
	}
	
	private final void inflate()
	{
		// Clears the root first so inflating again does not stack a second copy of the menu.
		m_root.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater)m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.view_main_menu_quick, m_root );

		// Tablets are the only devices allowed to rotate the menu; every other type is held in
		// portrait while the menu is showing.
		if (Device.getType(m_context) != Device.TABLET) {
			m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// init looks up the inflated views, so it must run after inflation.
		init();
	}
	
	protected View findViewById( int id )
	{
		return m_root.findViewById( id );
	}

	/**
	 * Registers this as click listener for the menu buttons, wiring the send-logs button only when
	 * log sending is enabled; when the need_show_welcome preference is true or unset, the welcome
	 * screen opens once the first-screen view's button animation completes.
	 */
	protected void init()
	{
		findViewById( R.id.btnImport ).setOnClickListener( this );
		findViewById( R.id.btnContinue ).setOnClickListener( this );
		findViewById( R.id.btnTutorials ).setOnClickListener( this );
		findViewById( R.id.btnInfo ).setOnClickListener( this );
		if (SystemOperations.sendingLogsEnabled()) {
			findViewById(R.id.btnSendLogs).setOnClickListener(this);
		}
		m_fs_view = (FirstScreenView)findViewById(R.id.circleContainer);
        if(Settings.getBooleanPreference(m_context, "need_show_welcome", true)){
            m_fs_view.setButtonsAnimationEndListener(new AnimationEndListener() {
                @Override
                public void complete() {
                    showWelcome(false);
                }
            });
        }

	}

	/**
	 * Records id and visibility of the four menu buttons; a MenuState accepts each id only once,
	 * so every save needs a fresh state.
	 */
	protected void saveState(MenuState state) {
		state.saveViewState(findViewById(R.id.btnInfo));
		state.saveViewState(findViewById(R.id.btnImport));
		state.saveViewState(findViewById(R.id.btnContinue));
		state.saveViewState(findViewById(R.id.btnTutorials));
	}

	protected void restoreState(MenuState state) {
		state.applyViewState(findViewById(R.id.btnInfo));
		state.applyViewState(findViewById(R.id.btnImport));
		state.applyViewState(findViewById(R.id.btnContinue));
		state.applyViewState(findViewById(R.id.btnTutorials));
	}

	protected void onConfigurationGoingToChange(Configuration new_config) {
		// A new MenuState on every call keeps its duplicate-id check from firing across repeated
		// configuration changes.
		m_state = new MenuState();
		saveState(m_state);
	}

	/**
	 * Must follow onConfigurationGoingToChange, since m_state is assigned only there.
	 */
	protected void onConfigurationChanged(Configuration new_config) {
		restoreState(m_state);
	}

	/**
	 * Posts to the UI thread, so it may be called from any thread; the animation resource is
	 * loaded inside the runnable. The GL thread is paused while the menu covers the editor, and
	 * the portrait lock is reapplied on non-tablets.
	 */
	public void show( final int animation )
	{
        m_context.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                Animation show_menu_anim = AnimationUtils.loadAnimation( m_context, animation );
                m_context.suspendGLThread();

                if (Device.getType(m_context) != Device.TABLET)
				{
					m_context.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				}

                m_root.setVisibility( View.VISIBLE );
                m_root.startAnimation( show_menu_anim );
            }
        } );
	}
	
	public void hide()
	{
		hide(null);
	}
	
	public void hide(int anim_id) {
		hide(AnimationUtils.loadAnimation( m_context, anim_id ));
	}
	
	/**
	 * Does nothing when the root is already not visible, so repeated calls do not resume the GL
	 * thread again. Otherwise it returns orientation to the user's setting, resumes the GL thread,
	 * starts the optional animation and sets the root to GONE. A null animation, as passed by
	 * hide(), hides without animating.
	 */
	public void hide(final Animation animation) {
		m_context.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( m_root.getVisibility() == View.VISIBLE )
				{
					m_context.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
					m_context.runGLThread();
					if (animation != null)
						m_root.startAnimation( animation );
					m_root.setVisibility( View.GONE );
				}
			}
		} );
	}
	
	public boolean isVisible() {
		return m_root.getVisibility()==View.VISIBLE;
	}
	
	@Override
	public void onClick( View v )
	{
        // Drops clicks within 500 ms of the last accepted one, in either direction; e.g. last
        // accepted at 10000 ms and now 10300 ms gives 300, so the click is ignored.
        if( Math.abs( m_last_clicked_time - SystemClock.uptimeMillis() ) < 500 )
			return;

		// On tablets the menu buttons are ignored while a popup panel is open.
		if (Device.getType(m_context) == Device.TABLET && isPopupPanelsAreVisible())
			return;

		// Updated only after both guards pass, so ignored clicks do not extend the 500 ms window.
		m_last_clicked_time = SystemClock.uptimeMillis();
		
		int id = v.getId();

		if( id == R.id.btnContinue )
		{
			// Without a loaded image, Continue restores the previous session instead of switching
			// straight to the editor.
			if( !m_context.isImageLoaded() )
			{
				m_context.restoreLastSession();
			}
			else
			{
				hide(R.anim.hide_main_menu);
				m_context.showEditor(R.anim.show_editor);
			}
		}
		else if( id == R.id.btnImport )
		{
		    // The progress overlay and screen lock are posted to the UI queue, so they appear
		    // after this handler returns; the GL thread resumes and the picker opens right away.
		    startLongOperation();
		    m_context.runGLThread();
		    m_context.openPictureFromLibrary();
		}
		else if( id == R.id.btnCamera )
		{
			m_context.openPictureFromCamera();
		}
	     else if( id == R.id.btnTutorials )
		{
			showTutorials();
		}
		else if( id == R.id.btnInfo )
		{
			showAboutUs();
		}
        else if( id == R.id.btnSendLogs )
        {
            // sendLogsToDevelopers returns null when there is no log file, and then nothing is
            // started.
            Intent i = TouchRetouch4Social.sendLogsToDevelopers(m_context);
            if (i != null) m_context.startActivity(i);
        }
	}

	/**
	 * Treats any child inflated into the center panel as an open popup; an empty panel means none
	 * is open.
	 */
	private boolean isPopupPanelsAreVisible() {
		ViewGroup center_panel = (ViewGroup) findViewById(R.id.centerPanel);

		//If something inflated on center panel - popup dialog is opened
		if (center_panel.getChildCount() > 0)
			return true;
		return false;
	}
	
	/**
	 * Phones open a separate activity with a slide transition, while tablets build the panel
	 * inside this menu's informationPanel; showTutorials and showWelcome split the same way.
	 */
	private void showAboutUs()
	{
		if (Device.getType(m_context) != Device.TABLET) {
			Intent about_us = new Intent(m_context, AboutUsActivity.class);
			m_context.startActivity(about_us);
			m_context.overridePendingTransition(R.anim.show_bottom, R.anim.hide_editor);
		} else {
			ViewGroup container = (ViewGroup) findViewById(R.id.informationPanel);
			new InfoQuick(m_context, container, true);
		}
	}

	/**
	 * Searches the whole root for a header view and clicks it if present; returns true when one
	 * was found and clicked, false otherwise.
	 */
	public boolean hideInfo() {
		final View v = m_root.findViewById(R.id.viewHeader);
		if (v != null) {
            v.performClick();
			return true;
		}
		return false;
	}
	
	private void showTutorials()
	{
		if (Device.getType(m_context) != Device.TABLET) {
			Intent tutorials = new Intent(m_context, TutorialsActivity.class);
			m_context.startActivity(tutorials);
			m_context.overridePendingTransition(R.anim.show_bottom, R.anim.hide_editor);
		} else {
			ViewGroup container = (ViewGroup) findViewById(R.id.informationPanel);
			new TutorialsQuick(m_context, container, true);
		}
	}

	/**
	 * Phones pass show_top_panel to WelcomeActivity as an extra. On tablets, creating the panel is
	 * posted to the container, so it runs on a later pass of the UI message queue rather than
	 * inside the animation callback that triggered it.
	 */
	private void showWelcome(final boolean show_top_panel) {
		if (Device.getType(m_context) != Device.TABLET) {
			Intent welcome = new Intent(m_context, WelcomeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean(WelcomeActivity.SHOW_TOP_PANEL, show_top_panel);
			welcome.putExtras(bundle);
			m_context.startActivity(welcome);
			m_context.overridePendingTransition(R.anim.show_bottom, R.anim.hide_editor);
		} else {
			final ViewGroup container = (ViewGroup) findViewById(R.id.informationPanel);
			container.post(new Runnable() {
				@Override
				public void run() {
					new WelcomeQuick(m_context, container, true, show_top_panel);
				}
			});
		}
	}


    /**
     * Both this and finishLongOperation post to m_root, so the flag changes only when the runnable
     * runs; an onBackPressed in between still sees the old value.
     */
    public void startLongOperation(){
        m_root.post(new Runnable() {
            @Override
			public void run() {
                MainMenu.m_longOperationStarted = true;

                findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                m_context.lockScreen();
            }
        });
    }
    public void finishLongOperation(){
        m_root.post(new Runnable() {
            @Override
			public void run() {
                MainMenu.m_longOperationStarted = false;

                findViewById(R.id.progressLayout).setVisibility(View.INVISIBLE);
                m_context.unlockScreen();
            }
        });

    }

	public void showContinueButton()
	{
		// With an image already loaded, the start animation is disabled before the Continue button
		// is shown.
		if (m_context.isImageLoaded())
		{
			m_fs_view.disableStartAnimation();
		}

		m_fs_view.showContinueButton();
	}


	public void playStartAnimation()
	{
		m_fs_view.playStartAnimation();
	}

	public boolean isContinueButtonVisible()
	{
		return findViewById(R.id.btnContinue).getVisibility() == View.VISIBLE;
	}
	
	
    /**
     * Back only finishes the long operation if one is running; it does not leave the menu.
     */
    public void onBackPressed(){
        if (MainMenu.m_longOperationStarted){
            finishLongOperation();
        }
    }

	/**
	 * Builds the overlay once, inside the view_holder found through the root's parent, with a font
	 * chosen by Fonts.isCyrillic(). Later calls reuse it and only reset the progress view.
	 */
	public void showProgress() {
		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_progress_view == null) {
					m_view_holder = (ViewGroup)((ViewGroup) m_root.getParent()).findViewById(R.id.view_holder);
					m_progress_container = createView(R.layout.view_tool_progress_quick);
					m_progress_container.setBackgroundColor(m_context.getResources().getColor(R.color.midnight_express));
					m_view_holder.addView(m_progress_container);
					if(!Fonts.isCyrillic()) {
						Fonts.applyFontToViewHierarchy(m_view_holder, Fonts.get(m_view_holder.getContext(), "fonts/Baron-Neue.otf"), 1);
					} else {
						Fonts.applyFontToViewHierarchy(m_view_holder, Fonts.get(m_view_holder.getContext(), "fonts/Roboto-Regular.ttf"), 2);
					}
					m_progress_view = (ProgressView)m_view_holder.findViewById(R.id.viewToolProgress);
				}
				m_progress_view.reset();
			}
		});
	}

	/**
	 * Runs on the caller's thread and is ignored until showProgress's runnable has created the
	 * view.
	 */
	public void notifyProgress(float progress) {
		if (m_progress_view != null) {
			m_progress_view.setProgress(progress);
		}
	}

	/**
	 * Expects showProgress to have run first, as m_progress_container is used without a null
	 * check; it removes every child of view_holder and clears both fields, so the next
	 * showProgress rebuilds the overlay.
	 */
	public void hideProgress() {
		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_progress_container.setVisibility(View.INVISIBLE);
				m_view_holder.removeAllViews();
				m_progress_container = null;
				m_progress_view = null;
			}
		});
	}

	/**
	 * m_root only supplies layout parameters; attachToRoot is false, so the caller must add the
	 * returned view itself.
	 */
	public View createView(int layout) {
		LayoutInflater inflater = (LayoutInflater)m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		return inflater.inflate(layout, m_root, false);
	}
	/**
	 * Snapshot of a view's id and visibility, written back by applyState.
	 */
	private static class ViewState {
		private int visibility;
		private int id;
		public ViewState(View v) {
			id = v.getId();
			visibility = v.getVisibility();
		}

		public void applyState(View v) {
			v.setId(id);
			v.setVisibility(visibility);
		}
	}

	/**
	 * Also captures the view's laid-out bounds and forces them back with layout().
	 */
	private static class ViewLayoutState extends ViewState {
		private int l,t,r,b;

		public ViewLayoutState(View v) {
			super(v);
			l = v.getLeft();
			t = v.getTop();
			r = v.getRight();
			b = v.getBottom();
		}

		@Override
		public void applyState(View v) {
			super.applyState(v);
			v.layout(l, t, r, b);
		}
	}

	/**
	 * Maps view ids to snapshots; saving two views with the same id throws, and applying to a view
	 * with no saved entry only logs a debug message.
	 */
	private static class MenuState {
		private SparseArray<ViewState> state;

		public MenuState() {
			state = new SparseArray<>();
		}

		public void saveViewState(View v) {
			int id = v.getId();
			if (state.get(id) != null)
				throw new RuntimeException("Id should be unique. You can not save several views with same id!");
			state.put(id, new ViewState(v));
		}

		public void saveViewLayoutState(View v) {
			int id = v.getId();
			if (state.get(id) != null)
				throw new RuntimeException("Id should be unique. You can not save several views with same id!");
			state.put(id, new ViewLayoutState(v));

		}

		public void applyViewState(View v) {
			int id = v.getId();
			ViewState view_state = state.get(id);
			if (view_state == null) {
				SystemOperations.d("No state was saved for view with id " + id);
				return;
			}
			view_state.applyState(v);
		}
	}
}
