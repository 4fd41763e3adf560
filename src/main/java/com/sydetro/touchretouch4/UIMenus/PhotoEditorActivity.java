/*
 * Serves as the base editor activity and keeps track of two menus: the main tool menu and the
 * current tool menu, both set through attachMenu and detachMenu. Undo/redo state, progress, zoom,
 * view show/hide events, configuration changes and active-menu changes are passed on to these
 * menus. getCurrentMenu prefers the tool menu and falls back to the main menu. A restore request
 * made before any tool menu is attached is kept as a flag and used at the next non-main attach. A
 * suppression flag decides whether startEffectsPreprocess starts its background thread:
 * onApplyChangesFinished sets it and onActiveMenuChanged clears it.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.Utils.TwoFingersSingleTouchListener;

public abstract class PhotoEditorActivity extends com.sydetro.photoeditor.ui.PhotoEditorActivity {

    /**
     * This field is static, so one value is shared by every instance and written through
     * setBuildVersion.
     */
    private static int m_retouch_version;
	/**
	 * Set when restoreMenuState is called before a tool menu exists. The next tool-menu attach
	 * uses the flag and then clears it.
	 */
	private boolean m_restore_menu_state;

    /**
     * The field is volatile and its accessors are synchronized because startEffectsPreprocess may
     * read it from a thread other than the one that sets it.
     */
    private volatile boolean m_suppress_preprocess;

    private com.sydetro.photoeditor.ui.UIMenu m_tool_menu;
    private MainToolMenu m_main_tool_menu;
    private int m_device;

    private long m_last_clicked_time;
    private TwoFingersSingleTouchListener m_two_fingers_single_touch_listener;

    public void restoreMenuState() {
        if (getCurrentToolMenu() == null) {
            m_restore_menu_state = true;
        } else {
            getCurrentToolMenu().restoreMenuState();
        }
    }

    @Override
    protected void attachMenu(com.sydetro.photoeditor.ui.UIMenu menu) {
        // The main menu is stored on its own, so attaching it neither notifies anyone nor uses the
        // pending restore flag.
        if (menu instanceof MainToolMenu) {
            m_main_tool_menu = (MainToolMenu) menu;
        } else {
            m_tool_menu = menu;
            if (m_main_tool_menu != null) {
                m_main_tool_menu.onToolMenuAttached(menu);
            }

            if (m_restore_menu_state) {
                menu.restoreMenuState();
                m_restore_menu_state = false;
            }
        }
    }

    @Override
    protected void detachMenu(com.sydetro.photoeditor.ui.UIMenu menu) {
        if (menu != null) {
            boolean is_main_menu = (menu instanceof MainToolMenu);

            if (is_main_menu) {
                // A field is cleared only when it still holds this exact menu, so detaching an
                // older menu leaves a newer one in place.
                if (m_main_tool_menu == menu) {
                    m_main_tool_menu = null;
                }
            } else {
                if (m_tool_menu == menu) {
                    m_tool_menu = null;
                }
            }
        }
    }

    public final MainToolMenu getMainToolMenu() {
        return m_main_tool_menu;
    }

    public final com.sydetro.photoeditor.ui.UIMenu getCurrentToolMenu() {
        return m_tool_menu;
    }

    private final com.sydetro.photoeditor.ui.UIMenu getCurrentMenu() {
        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentToolMenu();

        if (menu == null) {
            menu = getMainToolMenu();
        }

        return menu;
    }

    @Override
    protected void setUndoRedoEnabled(boolean undo, boolean redo) {
        super.setUndoRedoEnabled(undo, redo);

        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();

        if (menu != null) {
            menu.setUndoRedoEnabled(undo, redo);
        }
		
		// Main menu also gets the state when a tool menu is current, if a main menu is attached.
		MainToolMenu main_menu = getMainToolMenu();
		// The main menu is skipped when it is already the current menu, so it is never notified
		// twice.
		if(menu != main_menu && main_menu != null)
        {
			main_menu.setUndoRedoEnabled(undo, redo);
        }
    }

    @Override
    public final void onStartShowingView(com.sydetro.photoeditor.ui.UIMenu owner, View v) {
        super.onStartShowingView(owner, v);

        // The event goes to whichever menu is not the owner. If the owner is the tool menu, the
        // main menu gets it; otherwise the tool menu gets it, which may be null.
        com.sydetro.photoeditor.ui.UIMenu other_menu = (getCurrentToolMenu() == owner) ? getMainToolMenu() : getCurrentToolMenu();

        if (other_menu != null) {
            other_menu.onStartShowingView(owner, v);
        }
    }

    @Override
    public void onStartHidingView(com.sydetro.photoeditor.ui.UIMenu owner, View v) {
        super.onStartHidingView(owner, v);

        com.sydetro.photoeditor.ui.UIMenu other_menu = (getCurrentToolMenu() == owner) ? getMainToolMenu() : getCurrentToolMenu();

        if (other_menu != null) {
            other_menu.onStartHidingView(owner, v);
        }
    }

    public synchronized void showToolProgress() {
        // Posting to the UI thread lets worker threads call this. The screen is locked after the
        // menu shows its progress.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();

                if (menu != null) {
                    menu.showToolProgress();
                }

                lockScreen();
            }

        });
    }

    public synchronized void hideToolProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();

                if (menu != null) {
                    menu.hideToolProgress();
                }

                unlockScreen();
            }

        });
    }

    /**
     * Unlike show and hide, this is not posted to the UI thread, so it runs on the caller's
     * thread.
     */
    public void notifyToolProgress(float progress) {
        com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();

        if (menu != null) {
            menu.notifyToolProgress(progress);
        }
    }

    public abstract void lockScreen();

    public abstract void unlockScreen();

    @Override
    protected synchronized void showZoomValue(final int zoom) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                com.sydetro.photoeditor.ui.UIMenu menu = getCurrentMenu();

                if (menu != null) {
                    menu.showZoomValue(zoom);
                }
            }

        });
    }

    protected synchronized void setSuppressPreprocess(boolean suppress) {
        m_suppress_preprocess = suppress;
    }

    protected synchronized boolean isPreprocessSuppressed() {
        return m_suppress_preprocess;
    }

    protected void startEffectsPreprocess() {
        // The flag is checked once, before the thread starts. The KStartEffectsPreprocess action
        // then runs entirely off the calling thread.
        if (!isPreprocessSuppressed()) {
            new Thread() {
                @Override
                public void run() {
                    SystemOperations.d("startEffectsPreprocess");
                    doAction(PEAction.KStartEffectsPreprocess);
                    SystemOperations.d("preprocessComplete");
                }
            }.start();
        }
    }

    public void onApplyChangesFinished() {
        if (m_tool_menu != null) {
            // The flag stays set until onActiveMenuChanged clears it, so any
            // startEffectsPreprocess call in that span does nothing.
            setSuppressPreprocess(true);
            switchMenu(1, false);
        }
    }

    public void onActiveMenuChanging(int current_menu, int new_menu) {
        if (m_tool_menu != null) {
            m_tool_menu.onActiveMenuChanging(current_menu, new_menu);
        }

        if (m_main_tool_menu != null) {
            m_main_tool_menu.onActiveMenuChanging(current_menu, new_menu);
        }
    }

    public void onActiveMenuChanged(int current_menu) {
        if (m_tool_menu != null) {
            m_tool_menu.onActiveMenuChanged(current_menu);
        }

        if (m_main_tool_menu != null) {
            m_main_tool_menu.onActiveMenuChanged(current_menu);
        }

        // The flag is cleared only after both menus have been told about the change.
        if (isPreprocessSuppressed()) {
            setSuppressPreprocess(false);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        m_device = Device.getType(this);

        m_two_fingers_single_touch_listener = new TwoFingersSingleTouchListener();
        // Brush values are set up after super.onCreate has run.
        BrushParams.initBrushValues(this);
    }

    protected int getDeviceType() {
        return m_device;
    }

    public static void setBuildVersion(int version) {
        m_retouch_version = version;
    }

    public static int getBuildVersion() {
        return m_retouch_version;
    }

    @Override
    public void onConfigurationChanged(Configuration new_config) {
        // Both menus get the going-to-change notice before the base class handles the change and
        // the changed notice after it, with the main menu first each time.
        if (m_main_tool_menu != null) {
            m_main_tool_menu.onConfigurationGoingToChange(new_config);
        }
        if (m_tool_menu != null) {
            m_tool_menu.onConfigurationGoingToChange(new_config);
        }

        super.onConfigurationChanged(new_config);

        if (m_main_tool_menu != null) {
            m_main_tool_menu.onConfigurationChanged(new_config);
        }
        if (m_tool_menu != null) {
            m_tool_menu.onConfigurationChanged(new_config);
        }
    }

    @Override
    public void onStartDrawing() {
        // A tool menu must be attached here; if none is, getCurrentToolMenu() returns null and
        // this call throws NullPointerException.
        getCurrentToolMenu().onStartDrawing();
    }

    @Override
    public void onFinishDrawing() {
        getCurrentToolMenu().onFinishDrawing();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The two-finger listener sees each event before the base handler does. The method always
        // returns true, so the event is always consumed.
        m_two_fingers_single_touch_listener.onTouch(v, event);
        super.onTouch(v, event);
        return true;
    }
}
