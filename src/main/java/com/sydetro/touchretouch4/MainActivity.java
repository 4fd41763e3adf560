/*
 * The main screen activity. It sets up the menu, the lock overlay and the OpenGL editor view. It
 * gets storage permission before taking in any image from the launching intent, then routes images
 * from the camera, the gallery, a share or view intent, or the last session into the editor.
 * Picked images are processed on a background thread, session restore runs on the GL thread
 * through queueEvent, and view changes go back through runOnUiThread. As the renderer, it loads
 * shader data before the parent's surface setup, sets editor margins from the tool panels, and
 * draws a blurred backdrop behind the menu rectangles after each frame.
 */
package com.sydetro.touchretouch4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sydetro.photoeditor.ImageFileInfo;
import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.OnPickImageListener;
import com.sydetro.photoeditor.Settings;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.commerce.EMarkets;
import com.sydetro.photoeditor.commerce.Market;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.PermissionManager;
import com.sydetro.touchretouch4.UIMenus.MainToolMenu;
import com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity;
import com.sydetro.touchretouch4.UIMenus.UIMenu;
import com.sydetro.touchretouch4.help.ToolHintsManager;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

public class MainActivity extends PhotoEditorActivity implements OnPickImageListener, GLSurfaceView.Renderer, View.OnClickListener, View.OnTouchListener
{
	/**
	 * Runs once, when the class is first loaded, so the application name, the native library and
	 * the market are all set before onCreate runs on any instance.
	 */
	static
	{
		SystemOperations.setApplication("TouchRetouch", 2);
		SystemOperations.loadLibrary();

		Market.set(EMarkets.GOOGLE);
	}

	protected MainMenu m_main_menu;
	private GLSurfaceView m_gl_view;
	private View m_lock_screen;

	private ViewGroup m_tools_main_menu_root;
	private ViewGroup m_tool_menu_root;

	/**
	 * Set in onImagePicked when no main tool menu exists to be told about the image, and read back
	 * through checkIsNewImageLoaded.
	 */
	protected boolean m_is_new_image_loaded;
	/**
	 * True when the launching intent carried an image that processImageFromExtras accepted;
	 * onSurfaceChanged then skips the main menu's start animation.
	 */
	private boolean m_started_via_share;

	/**
	 * Locale captured in init; onConfigurationChanged compares against it, so it must be set
	 * before any configuration change arrives.
	 */
	private Locale m_current_locale;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SystemOperations.d("onCreate 1");
		super.onCreate(savedInstanceState);
		SystemOperations.d("onCreate 2");
		// The layout depends on whether the navigation bar auto-hides; both layouts must provide
		// every view id that init looks up.
		if (SystemOperations.isNavigationBarAutoHideEnabled()) {
            setContentView(R.layout.activity_main_navigation_hider);
        } else {
		    setContentView(R.layout.activity_main);
        }
		SystemOperations.d("onCreate 3");
		// init must run before the permission branch, because
		// performPermissionDependentInitActions uses the main menu that init creates.
		init();
		boolean granted = PermissionManager.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!granted)
		{
			// The answer arrives in onRequestPermissionsResult, which either resumes the setup or
			// finishes the activity.
			PermissionManager.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST);
		} else
		{
			performPermissionDependentInitActions();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Only send and view intents are handled; if their image cannot be taken in, the user sees
		// a toast, the result is set to cancelled and finish ends the process.
		if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			if (!processImageFromExtras(intent))
			{
				String message = getString(R.string.ios_error_637c840);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Reached from onCreate when storage access is already granted, or from
	 * onRequestPermissionsResult after a grant, so this setup runs only once access exists.
	 */
	private void performPermissionDependentInitActions()
	{
		updateMainMenu();
		m_started_via_share = processImageFromExtras(getIntent());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == PermissionManager.WRITE_EXTERNAL_STORAGE_REQUEST)
		{
			// Only the first entry of permissions and grantResults is read, because each request
			// here asks for a single permission. An interrupted request gives empty arrays, which
			// count as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Assertion that the single granted entry is the storage permission asked for.
				Assert.assertEquals(permissions[0], Manifest.permission.WRITE_EXTERNAL_STORAGE);
				performPermissionDependentInitActions();
			} else
			{
				finish();
			}
		} else if (requestCode == PermissionManager.CAMERA_REQUEST)
		{
			// A refused camera permission does nothing more; the camera picker simply does not
			// open.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Assert.assertEquals(permissions[0], Manifest.permission.CAMERA);
				openPictureFromCamera();
			}
		}
	}

	private void init()
	{
		final ViewGroup main_menu_view = (ViewGroup) findViewById(R.id.view_main_menu);
		m_main_menu = new MainMenu(this, main_menu_view);

		m_tools_main_menu_root = (ViewGroup) findViewById(R.id.toolsMainMenuLayout);
		m_tool_menu_root = (ViewGroup) findViewById(R.id.toolMenuLayout);

		m_lock_screen = findViewById(R.id.lockScreen);
		m_lock_screen.setOnTouchListener(this);

		m_gl_view = (GLSurfaceView) findViewById(R.id.glViewEditor);
		m_gl_view.setOnTouchListener(this);
		initGLView(m_gl_view);

        // On API 24 and later the first locale of the list is used; older versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_current_locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            m_current_locale = getResources().getConfiguration().locale;
        }
    }

	private void updateMainMenu()
	{
		// The continue button appears when an image is already loaded or the parent reports a
		// session worth continuing.
		if (isImageLoaded() || shouldShowContinueButton())
		{
			m_main_menu.showContinueButton();
		}
	}

	protected ViewGroup getMainToolMenuRoot()
	{
		return m_tools_main_menu_root;
	}

	@Override
	protected ViewGroup getToolMenuRoot()
	{
		return m_tool_menu_root;
	}

	protected GLSurfaceView getGLView()
	{
		return m_gl_view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The main menu is notified both before and after the parent handles the new
		// configuration.
		m_main_menu.onConfigurationGoingToChange(newConfig);
		super.onConfigurationChanged(newConfig);
		m_main_menu.onConfigurationChanged(newConfig);

        Locale new_locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new_locale = newConfig.getLocales().get(0);
        } else {
            new_locale = newConfig.locale;
        }
        // A locale change recreates the activity and then kills the process, so the next launch
        // starts with resources in the new language.
        if (!m_current_locale.equals(new_locale))
        {
            SystemOperations.d("onConfigurationChanged User changed locale to = " + new_locale + " previous = " + m_current_locale);
            m_current_locale = new_locale;
            recreate();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	public boolean isThisASmallTablet()
	{
		return isThisASmallTablet(this);
	}

	public static boolean isThisASmallTablet(Context c)
	{
		DisplayMetrics m = c.getResources().getDisplayMetrics();
		int w = m.widthPixels, h = m.heightPixels;
		// Diagonal in pixels by Pythagoras, rounded up. Example: 1080 x 1920 gives sqrt(4852800) ≈
		// 2202.9, so 2203; at density 3.0 that is 2203 / 480 ≈ 4.6 inches, under 7.5, so the
		// result is true.
		int diagPx = (int) Math.ceil(Math.sqrt(w * w + h * h));
		// Density times 160 gives physical pixels per inch, so this is the diagonal in inches.
		float diagInches = diagPx / (m.density * 160);
		return diagInches < 7.5f;
	}

	public int getTotalRAM()
	{
		return SystemOperations.getTotalRAM();
	}

	public void openPictureFromCamera()
	{
		boolean granted = PermissionManager.checkPermission(this, Manifest.permission.CAMERA);
		if (!granted)
		{
			PermissionManager.requestPermission(this, Manifest.permission.CAMERA, PermissionManager.CAMERA_REQUEST);
		} else
		{
			// The long operation started here is ended right after the picker starts;
			// onActivityResult, onImagePicked and onError end it as well.
			m_main_menu.startLongOperation();
			ImagePicker.startPickFromCamera(this, this);
			m_main_menu.finishLongOperation();
		}
	}

	public void openPictureFromLibrary()
	{
		Intent action_intent = new Intent(Intent.ACTION_GET_CONTENT);
		action_intent.setType("image/*");
		// The request code is not checked in onActivityResult here; only a cancelled result is
		// acted on.
		startActivityForResult(action_intent, ImagePicker.PICK_IMAGE_REQUEST);
	}

	/**
	 * Locks touches and hides the menu, then starts the GL thread and queues the restore on it.
	 * The native session is restored under a progress display, the menu state is restored, and the
	 * image of the last session id (default -1) is looked up. When one is found, onImageLoaded
	 * finishes the load and hides progress itself; otherwise progress is hidden directly.
	 */
	void restoreLastSession()
	{
		lockScreen();
		m_main_menu.hide(R.anim.hide_main_menu);

		runGLThread();
		m_gl_view.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				m_main_menu.showProgress();
				TouchRetouch4Lib.restoreLastSession();
				m_main_menu.hideProgress();

				restoreMenuState();

				int session_id = Settings.getLastSessionId(MainActivity.this, -1);
				ImageFileInfo image_info = Settings.getSessionImageItem(MainActivity.this, session_id);
				if (image_info != null)
				{
					onImageLoaded(image_info); // hides progress
				} else
				{
					hideProgress();
				}
			}
		});

	}

	public boolean isScreenLocked()
	{
		return m_lock_screen.getVisibility() == View.VISIBLE;
	}

	@Override
	public void lockScreen()
	{
		// Posted to the UI thread so that lockScreen and unlockScreen can be called from the GL or
		// worker threads.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				m_lock_screen.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void unlockScreen()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_lock_screen.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public synchronized void showProgress()
	{
		showToolProgress();
	}

	@Override
	public synchronized void hideProgress()
	{
		hideToolProgress();
	}

	@Override
	public synchronized void notifyProgress(float progress)
	{
		notifyToolProgress(progress);
		SystemOperations.d("Progress " + progress + " %");
		// The main menu is told the same value as the tool progress.
		m_main_menu.notifyProgress(progress);
	}

	public void showEditor(final int animation_res_id)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				View editor = (View) m_gl_view.getParent();
				// Visibility is checked first so that repeated calls do not replay the entry
				// animation.
				if (editor.getVisibility() != View.VISIBLE)
				{
					editor.setVisibility(View.VISIBLE);
					editor.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, animation_res_id));
				}
			}
		});
	}

	public void hideEditor(final int animation_res_id)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				View editor = (View) m_gl_view.getParent();
				// The exit animation starts before the view becomes GONE.
				editor.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, animation_res_id));
				editor.setVisibility(View.GONE);
			}
		});
	}

	protected synchronized void showZoomInfo(int current_zoom)
	{
		SystemOperations.d("TODO: showZoomInfo");
	}

	protected synchronized void showCaptionOnTheUIThread(String caption)
	{
		SystemOperations.d("TODO: showCaptionOnTheUIThread");
	}

	protected synchronized void downloadExpansionFile(String url)
	{
		SystemOperations.d("TODO: downloadExpansionFile");
	}

	protected synchronized void downloadExpansionFileWithDialog(String url)
	{
		SystemOperations.d("TODO: downloadExpansionFileWithDialog");
	}

	protected void showNeedToApplyChangesDialog()
	{
		SystemOperations.d("TODO: showNeedToApplyChangesDialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker ends the long operation; every result is still passed to the parent
		// first.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			m_main_menu.finishLongOperation();
		}
	}

	@Override
	public void onImagePicked(final String path, final ImageOptions options)
	{
		// Starts the GL thread, switches to menu 1, hides the main menu and fades in the editor on
		// the UI thread. It then tells the main tool menu about the pick, or records the flag when
		// there is none. The image path is processed on a new thread so the UI thread is not
		// blocked by the load.
		m_main_menu.finishLongOperation();

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				runGLThread();

				switchMenu(1, false);
				m_main_menu.hide();
				showEditor(R.anim.fade_in);

				if (getMainToolMenu() != null) //TODO: is it ever null?
				{
					getMainToolMenu().onImagePicked();
				} else
				{
					m_is_new_image_loaded = true;
				}

				new Thread()
				{
					public void run()
					{
						processImagePath(path, options);
					}
				}.start();
			}
		});
	}

	@Override
	public void onImageLoaded(final ImageFileInfo image_info)
	{
		// After the parent handles the load, the main menu slides away and progress is hidden. The
		// tool menu is told on the UI thread, because this may be called from the GL thread during
		// restoreLastSession.
		super.onImageLoaded(image_info);
		m_main_menu.hide(R.anim.hide_main_menu);
		hideProgress();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				if (getMainToolMenu() != null) //TODO: is it ever null?
				{
					getMainToolMenu().onImageLoaded();
				}
			}
		});
	}

	@Override
	public void onError(final Exception e)
	{
		// Posted to the UI thread because a Toast must be shown there and the error may come from
		// a worker thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_main_menu.finishLongOperation();
				Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				SystemOperations.d(e.getMessage());
			}
		});
	}

	@Override
	public void onNeedToStartActivity(Activity current, Intent intent)
	{
		// Callers that give no request code get a fixed one.
		startActivityForResult(intent, 302);
	}

	@Override
	public void onNeedToStartActivity(Activity current, Intent intent, int request_code)
	{
		startActivityForResult(intent, request_code);
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onBackPressed()
	{
		// Back handling in priority order. Visible hints are hidden first. If the main menu is up,
		// hideInfo gets the first try, and when it handles nothing the session is saved and the
		// activity leaves. Otherwise, and only while the screen is not locked, the tool menu gets
		// a chance when an image is loaded, and if it declines, the main menu is shown again.
		if (ToolHintsManager.areHintsVisible())
		{
			ToolHintsManager.hideAllHints();
		} else if (m_main_menu.isVisible())
		{
			if (!m_main_menu.hideInfo())
			{
				saveStateToSessionIfImageLoaded();
				super.onBackPressed();
			}
		} else if (!isScreenLocked())
		{
			if (isImageLoaded())
			{
				if (getMainToolMenu() == null || !getMainToolMenu().onBackPressedProcessed())
				{
					updateMainMenu();
					m_main_menu.show(R.anim.show_main_menu);
				}
			} else
			{
				m_main_menu.show(R.anim.show_main_menu);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public synchronized boolean onTouch(View view, MotionEvent motion_event)
	{
		// Every touch on the lock overlay is consumed, so nothing underneath reacts while it is
		// visible.
		return (view == m_lock_screen) ? true : super.onTouch(view, motion_event);
	}

	protected void onHintPosChanged(int left, int top, int right, int bottom)
	{
		SystemOperations.d("onHintPosChanged");
	}

	@Override
	public void finish()
	{
		super.finish();
		// Finishing also ends the whole process, so no native state outlives the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void changeHelpButtonStateIfNeeded()
	{
	}

	public void showHelpForTheFirstTime()
	{
	}

	@Override
	public void onFileSaved()
	{
	}

	@Override
	public void goHome()
	{
	}

	public void loadShadersFromResources()
	{
		Resources resources = getResources();
		Context context = getApplicationContext();
		// Each raw resource is passed to the native side under its resource entry name, together
		// with its bytes and byte count.
		int[] files = {R.raw.programs_data, R.raw.programs_inf};
		for (int i = 0; i < files.length; i++)
		{
			int id = files[i];
			String name = resources.getResourceEntryName(id);
			byte[] resource_data = SystemOperations.getByteArrayForResource(id, context);
			setShaderBinData(name, resource_data, resource_data.length);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Shader data is loaded before the parent's onSurfaceCreated, so it is already available
		// when the surface is set up.
		loadShadersFromResources();
		super.onSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		super.onSurfaceChanged(gl, w, h);

		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;

		MainToolMenu tool_menu = getMainToolMenu();
		// With the tool panels visible, top and bottom margins both equal the quick top panel
		// height, rounded to whole pixels; otherwise all four margins stay 0. Left and right are
		// always 0.
		if (tool_menu != null && tool_menu.isPanelsVisible())
		{
			top = Math.round(getResources().getDimension(R.dimen.menu_top_panel_height_quick));
			bottom = top;
		}

		setMargins(left, top, right, bottom);
		SystemOperations.d("Test onSurfaceChanged setMargins = " + left + " " + top + " " + right + " " + bottom);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The start animation is skipped when the app was opened with a shared image,
				// since that image goes straight to the editor.
				if (!m_started_via_share)
				{
					m_main_menu.playStartAnimation();
				}
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		super.onDrawFrame(gl);
		// The blurred backdrop is drawn after the parent's frame.
		drawBlurredBg(gl);
	}

	protected void drawBlurredBg(GL10 gl)
	{
		// One blurred screen texture is fetched for the frame and freed after the loop. Each
		// non-null menu rectangle is locked, advanced to the current uptime, clipped to the screen
		// and drawn with that texture.
		if (UIMenu.drawBlurredBackground())
		{
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int tex = TouchRetouch4Lib.getBlurredScreenTexture();

			UIMenu.RectF rects[] = UIMenu.getAllMenusRects();
			for (UIMenu.RectF r : rects)
			{
				if (r != null)
				{
					// The lock holds the rectangle steady while its edges are updated, clipped and
					// read as one set.
					synchronized (r)
					{
						r.updateBounds(SystemClock.uptimeMillis());
						clipToFitScreen(r, dm.widthPixels, dm.heightPixels);
						TouchRetouch4Lib.drawBlurredBg(tex, r.left, r.top, r.right, r.bottom);
					}
				}
			}

			TouchRetouch4Lib.freeBlurredScreenTexture();
		}
	}

	protected void clipToFitScreen(UIMenu.RectF r, int screen_width, int screen_height)
	{
		// Each edge is clamped into [0, size]. Example: left -20 becomes 0, and right 1200 on a
		// 1080-pixel-wide screen becomes 1080.
		r.left = Math.max(0, Math.min(r.left, screen_width));
		r.right = Math.max(0, Math.min(r.right, screen_width));
		r.top = Math.max(0, Math.min(r.top, screen_height));
		r.bottom = Math.max(0, Math.min(r.bottom, screen_height));
	}

	@Override
	protected double onAction(double result, int action_code, double param1, double param2)
	{
		// An interface parameter request takes its id from param1, cut to an int. The max tap size
		// query is answered with a fixed 50. Every other action goes to the parent.
		if (action_code == PEAction.KGetInterfaceParameter.getId())
		{
			int param_id = (int) param1;
			return getInterfaceParameter(param_id);
		} else if (action_code == PEAction.KGetMaxTapSize.getId())
		{
			return 50;
		}

		return super.onAction(result, action_code, param1, param2);
	}

	public boolean checkIsNewImageLoaded()
	{
		return m_is_new_image_loaded;
	}

	@Override
	protected void onPause()
	{
		// The resolver cache is cleared on every pause, before the parent's onPause runs.
		ActivityResolver.clearCache();
		super.onPause();
	}

	@Override
	public void onResetParameters()
	{
	}

	public void showGLView()
	{
		m_gl_view.setVisibility(View.VISIBLE);
	}

	public void hideGLView()
	{
		// INVISIBLE rather than GONE, so the view keeps its place in the layout.
		m_gl_view.setVisibility(View.INVISIBLE);
	}

}
