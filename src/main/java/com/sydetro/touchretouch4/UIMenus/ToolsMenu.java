/*
 * Runs the quick-mode editing toolbar. A top panel holds undo, redo, compare, home and export, and
 * a bottom bar slides between the main tool buttons and the buttons of one opened tool. Clicks go
 * through onClick. For a tool button, openMenu inflates that tool's layout into the shared
 * container, initButtons rebinds its buttons, and setEditTool sends the tool and its size to the
 * editor through performGLAction. Brush, spot, wire and clone-stamp settings live in fields, are
 * loaded from the default shared preferences on first use, and are written back when their
 * settings panel starts hiding in onStartHiding. getToolsMenu keeps one instance in a static
 * field, and destroy clears it.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.HistoryManager;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.photoeditor.views.ChildClicksBlocker;
import com.sydetro.touchretouch4.CustomViews.ProgressView;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;

/**
 * Acts as its own click, long-click and touch listener. Every view wired with
 * setOnClickListener(…, this) comes back into onClick, the undo button's long press into
 * onLongClick, and touches on the compare button into onTouch.
 */
public class ToolsMenu extends MainToolMenu implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
	public static final boolean SHOW_BTN_MOVE = false;
	/**
	 * Keys for whether each hint panel is still to be shown. onStartHiding writes false under the
	 * matching key once that hint panel is dismissed, and getHintsPreferences reads them with true
	 * as the default.
	 */
	public static final String PREF_SHOW_SPOTS_HINTS = "ShowSpotsHints";
	public static final String PREF_SHOW_MARK_LINE_HINTS = "ShowMarkLineHints";
	public static final String PREF_SHOW_MARK_SEGMENT_HINTS = "ShowMarkSegmentHints";

	/**
	 * Keys in the default shared preferences that keep brush, spot and line settings between
	 * sessions. resetToDefaults overwrites all seven of them.
	 */
	public static final String PREF_RETOUCH_BRUSH_SIZE = "RetouchBrushSize";
	public static final String PREF_Q_RETOUCH_BRUSH_SIZE = "QRetouchBrushSize";
	public static final String PREF_CLONE_STAMP_BRUSH_SIZE = "CloneStampBrushSize";
	public static final String PREF_CLONE_STAMP_FEATHER = "CloneStampFeather";
	public static final String PREF_CLONE_STAMP_FLOW = "CloneStampFlow";
	public static final String PREF_SPOT_SIZE = "SpotSize";
	public static final String PREF_LINE_SIZE = "LineSize";
	/**
	 * Indices into m_brush_size, one slot for each tool that keeps its own brush radius.
	 */
	protected static final int BS_CLONE_STAMP = 2;
	protected static final int BS_QUICK_RETOUCH = 1;
	protected static final int BS_RETOUCH = 0;
	/**
	 * Slot numbers for m_panels and m_panels_shown, and the codes getPanelId returns. PANELS_COUNT
	 * sizes both arrays, so every slot number must stay below 13.
	 */
	protected static final int BRUSH_COMPLEX_PARAMS_PANEL = 5;
	protected static final int BRUSH_SIMPLE_PARAMS_PANEL = 4;
	/**
	 * Tool ids kept in m_current_tool, from 1 to 4, with -1 meaning no tool is open. They reuse
	 * the same small numbers as some panel slots, so a tool id must never be used to index
	 * m_panels.
	 */
	protected static final int CLONE_STAMP = 4;
	protected static final int EXIF_PANEL = 3;
	protected static final int EXPORT_PANEL = 1;
	protected static final int HISTORY_PANEL = 0;
	protected static final int LOUPE_SETTINGS_PANEL = 2;
	protected static final int MIRRORING_PARAMS_PANEL = 7;
	protected static final int PANELS_COUNT = 13;
	protected static final int REMOVE_LINES = 3;
	protected static final int REMOVE_OBJECTS = 1;
	protected static final int REMOVE_SPOTS = 2;
	protected static final int SPOT_PARAMS_PANEL = 8;
	protected static final int THICKNESS_PARAMS_PANEL = 6;
	protected static final int SPOTS_HINTS_PANEL = 9;
	protected static final int MARK_LINE_HINTS_PANEL = 10;
	protected static final int MARK_SEGMENT_HINTS_PANEL = 11;
	protected static final int REVERT_TO_ORIGINAL = 12;
	/**
	 * Time in milliseconds since the last update after which the watcher thread hides the tooltip,
	 * or the zoom label.
	 */
	protected static final int KAutoHideToolTipTimeMs = 900;
	/**
	 * Shared instance. getToolsMenu creates it and destroy resets it to null, so the next
	 * getToolsMenu call builds a fresh menu.
	 */
	private static MainToolMenu m_main_menu = null;
	protected View m_bottom_buttons;
	protected View m_bottom_panel;
	protected View m_bottom_panel_blocker;
	/**
	 * Open tool id. It starts at 0 before any tool has been chosen. Back, revert and onImagePicked
	 * set it to -1.
	 */
	protected int m_current_tool = 0;
	/**
	 * Enabled flag per button view id. enableButton and disableButton record into it, and
	 * enableButtons uses it to restore each button's own state instead of enabling every button in
	 * a panel.
	 */
	protected ArrayMap<Integer,Boolean> m_button_state;
	/**Buttons*/
	protected View m_btn_back;
	protected View m_btn_brush;
	protected View m_btn_cs_eraser;
	protected View m_btn_cs_mirroring;
	protected View m_btn_cs_stamp;
	protected View m_btn_eraser;
	protected View m_btn_export;
	protected View m_btn_go;
	protected View m_btn_history;
	protected View m_btn_home;
	protected View m_btn_lasso;
	protected View m_btn_mark_line;
	protected View m_btn_mark_segment;
	protected View m_btn_move;
	protected View m_btn_original;
	protected View m_btn_redo;
	protected View m_btn_settings;
	protected View m_btn_spots;
	protected View m_btn_thickness;
	protected View m_btn_thickness_medium;
	protected View m_btn_thickness_thick;
	protected View m_btn_thickness_thin;
	protected View m_btn_undo;
	/**
	 * Last accepted click and its uptime. onClick drops clicks that come within 500 ms of this
	 * time, and onStartHiding reads the view to tell whether Back closed the brush panel.
	 */
	protected View m_last_clicked_view;
	protected long m_last_clicked_time;
	protected View m_menu_buttons;
	protected View m_tools_buttons;
	/**
	 * Container that each tool layout is inflated into. Its first child is the row of tool buttons
	 * that resetColorFilters walks.
	 */
	private ViewGroup m_tools_buttons_container;
	protected View m_tooltip;
	protected ViewGroup m_top_panel;
	protected ViewGroup m_top_panel_buttons;
	/**
	 * Top panel height in pixels. It is also the distance the top panel, the bottom panel and the
	 * tool bar slide.
	 */
	protected int m_top_panel_height;
	protected View m_top_panel_blocker;
	/**
	 * Panel instances by slot number. A null slot means that panel is not built.
	 */
	protected MenuPanel[] m_panels;

	/**Params*/
	protected BrushComplexParams m_brush_complex_params;
	protected float m_brush_feather;
	protected float m_brush_flow;
	protected BrushSimpleParams m_brush_params;

	/**
	 * Brush radii indexed by BS_*. The initial 0 is below the minimum brush size, so the first
	 * openMenu for each tool loads the size from preferences.
	 */
	private int[] m_brush_size = new int[3];
	private CloneStampMirroringParams m_clone_stamp_mirroring_params;
	/**
	 * Clone-stamp mirroring mode. setMirroring sends it to the editor, and setMirroringIcon uses
	 * it to pick the button icon.
	 */
	private int m_clone_stamp_mirroring;
	/**
	 * -1 marks the spot size as not yet loaded, so openMenu reads it from preferences.
	 */
	protected int m_spot_size = -1;
	private SpotParams m_spot_params;
	/**
	 * Wire thickness, 1, 2 or 4 when set through setThickness. Otherwise it is loaded from
	 * preferences with 1 as the default.
	 */
	private int m_current_wire_thickness;
	private WiresThicknessParams m_wires_thickness_params;
	/**
	 * Whether the panel in each slot is open. Export toggling, back handling and the progress
	 * display branch on the export entry.
	 */
	protected boolean[] m_panels_shown;
	/**
	 * Edit tool last passed to setEditTool. Tooltips, clone-source visibility and the eraser
	 * fallback in setUndoRedoEnabled read it.
	 */
	private int m_current_edit_tool;
	/**
	 * Undo and redo flags from the last setUndoRedoEnabled call. They restore the buttons after
	 * export closes or after a configuration change.
	 */
	private boolean m_last_undo;
	private boolean m_last_redo;
	/**
	 * When true, closing the brush panel does not bring the Go button back. setUndoRedoEnabled
	 * clears it once a selection exists.
	 */
	private boolean m_skip_go;
	private RevertToOriginalDialog m_revert_to_original_dialog;
	/**
	 * Set when the zoom label or tooltip starts fading out, so that the next show starts a fresh
	 * auto-hide timer.
	 */
	private boolean m_start_zoom_loop;
	private boolean m_start_tooltip_loop;

	/**
	 * Given to hideExtraPanels so that export is toggled only after every other extra panel has
	 * finished hiding.
	 */
	private final Runnable SHOW_EXPORT_PANEL = new Runnable() {
		@Override
		public void run() {
			showExportPanel();
		}
	};

	private final Runnable SHOW_LOUPE_SETTINGS_PANEL = new Runnable() {
		@Override
		public void run() {
			showLoupeSettingsPanel();
		}
	};
	/**
	 * Hint panels. Each one is set to null in onStartHiding when it closes.
	 */
	private MarkSegmentHints m_mark_segment_hints;
	private MarkLineHints m_mark_line_hints;
	private SpotsHints m_spots_hints;



	/**
	 * Protected so that callers go through getToolsMenu for the shared instance. The superclass
	 * receives the menu_tools_quick layout.
	 */
	protected ToolsMenu(PhotoEditorActivity activity, ViewGroup root) {
		super(activity, root, R.layout.menu_tools_quick);
	}


	/**
	 * Returns 1, the same value that Back and a confirmed revert pass to switchMenu to come back
	 * here.
	 */
	@Override
	final public int getMenuEnum() {
		return 1;
	}

	/**
	 * Returns the shared instance without creating one. It returns null before the first
	 * getToolsMenu call and after destroy.
	 */
	public static MainToolMenu isCreated() {
		return m_main_menu;
	}

	/**
	 * Creates the shared instance on the first call only. Later calls ignore their activity and
	 * root arguments and return the existing menu.
	 */
	public static MainToolMenu getToolsMenu(PhotoEditorActivity activity, ViewGroup root) {
		if (m_main_menu == null) {
			m_main_menu = new ToolsMenu(activity, root);
		}

		return m_main_menu;
	}

	@Override
	protected boolean isStateSavingEnabled() {
		return true;
	}

	/**
	 * Finds the panels and fixed buttons and wires them to this listener. When isAttached() is
	 * false, empty panel arrays are created. Otherwise the existing arrays are kept and the open
	 * tool's layout is inflated again, so the bottom bar matches the active menu.
	 */
	@Override
	protected void init(Context c, ViewGroup root) {
		m_top_panel = (ViewGroup) findMenuViewById(R.id.topPanel);
		m_top_panel_buttons = (ViewGroup) findMenuViewById(R.id.topPanelButtonsContainer);

		sendToBackground(m_top_panel);

		m_bottom_panel = findMenuViewById(R.id.bottomPanel);

		m_top_panel_blocker = setOnClickListener(R.id.lockUIClicksTopPanel, this);
		m_bottom_panel_blocker = setOnClickListener(R.id.lockUIClicksBottomPanel, this);

		m_menu_buttons = findMenuViewById(R.id.mainMenuButtons);
		m_tools_buttons = findMenuViewById(R.id.toolMenuButtons);
		m_bottom_buttons = findMenuViewById(R.id.bottomButtons);
		m_tools_buttons_container = (ViewGroup) findMenuViewById(R.id.buttonsContainer);

		// Remove-then-find, the same pattern initButtons uses for tool buttons: the previous back
		// button is passed to removeMenuView before the current one is looked up.
		if (m_btn_back != null) {
			removeMenuView(m_btn_back);
		}

		m_btn_back = findMenuViewById(R.id.btnBack);
		m_btn_back.setOnClickListener(this);

	    m_btn_go = setOnClickListener(R.id.btnGo, this);

		m_btn_undo = setOnClickListener(R.id.btnUndo, this);

		// A long press on undo opens the revert-to-original dialog through onLongClick. A normal
		// click still undoes.
		m_btn_undo.setOnLongClickListener(this);

		m_btn_redo = setOnClickListener(R.id.btnRedo, this);

		m_btn_original = findMenuViewById(R.id.btnCompare);
		// Compare uses a touch listener instead of a click so that the original can be shown for
		// as long as the button is held.
		m_btn_original.setOnTouchListener(this);

	    m_btn_home = setOnClickListener(R.id.btnHome, this);

		m_btn_export = setOnClickListener(R.id.btnExport, this);

		// Undo's icon is its left compound drawable and redo's is its right one.
		setViewEnabled(m_btn_undo, false, DRAWABLE_LEFT);
		setViewEnabled(m_btn_redo, false, DRAWABLE_RIGHT);

		if (!isAttached()) {
			m_panels = new MenuPanel[PANELS_COUNT];
			m_panels_shown = new boolean[PANELS_COUNT];

			m_panels_shown[HISTORY_PANEL] = false;
			m_panels_shown[EXPORT_PANEL] = false;
		} else {
			// Menu 3 paired with tools 1 to 3, and menu 4, each rebuild their own tool layout. For
			// any other combination the container is left as it is.
			if (getContext().getActiveMenu() == 3
					&& m_current_tool == REMOVE_OBJECTS) {
				inflateMenu(m_tools_buttons_container, R.layout.menu_objects_removal_tool_quick);
			} else if (getContext().getActiveMenu() == 3
					&& m_current_tool == REMOVE_SPOTS) {
				inflateMenu(m_tools_buttons_container, R.layout.menu_quick_eraser_tool_quick);
			} else if (getContext().getActiveMenu() == 3
					&& m_current_tool == REMOVE_LINES) {
				inflateMenu(m_tools_buttons_container, R.layout.menu_wires_removal_tool_quick);
			} else if (getContext().getActiveMenu() == 4) {
				inflateMenu(m_tools_buttons_container, R.layout.menu_clone_stamp_tool_quick);
			}
		}

		setOnClickListener(R.id.btnObjects, this);
		setOnClickListener(R.id.btnQuickEraser, this);
		setOnClickListener(R.id.btnLines, this);
		setOnClickListener(R.id.btnCloneStamp, this);

	    // Created only once, so that enable states recorded before a re-init are kept.
	    if (m_button_state == null) {
            m_button_state = new ArrayMap<>();
        }

		// Read from the same dimension that showMenu uses for the image margins, so the panels
		// slide exactly their own height.
		m_top_panel_height = (int) getContext().getResources().getDimension(R.dimen.menu_top_panel_height_quick);

		applyFont(m_menu_buttons);
	}

	/**
	 * Both panels slide in at once. The activity's equal top and bottom margins, which keep the
	 * image between the panels, are set only when the top panel's animation completes, followed by
	 * a redraw request.
	 */
	@Override
	public void showMenu() {
		super.showMenu();
		SystemOperations.d("showMenu " + Thread.currentThread().getStackTrace()[4].getMethodName());
		final int margins = Math.round(getContext().getResources().getDimension(R.dimen.menu_top_panel_height_quick));

		showBottomPanel();
		showTopPanel(new AnimationEndListener() {
			@Override
			public void complete() {
				getContext().setMargins(0, margins, 0, margins);
				getContext().setNeedsRedraw(true);
			}
		});
		SystemOperations.d("showMenu end");
	}

	/**
	 * Unlike showMenu, the image margins are cleared and a redraw requested at once, before the
	 * panels start sliding out.
	 */
	@Override
	public void hideMenu() {
		super.hideMenu();
		SystemOperations.d("hideMenu "  + Thread.currentThread().getStackTrace()[4].getMethodName());
		getContext().setMargins(0, 0, 0, 0);
		getContext().setNeedsRedraw(true);

		hideTopPanel((AnimationEndListener) null);
		hideBottomPanel();
	}

	/**
	 * Clearing the static field makes the next getToolsMenu build a new menu instead of returning
	 * this destroyed one.
	 */
	@Override
	protected void destroy() {
		super.destroy();
		m_main_menu = null;
	}

    /**
     * The call to the activity's showOriginal is wrapped in performGLAction, like undo, redo and
     * the retouch run.
     */
    public void showOriginal(final boolean show) {
        performGLAction(new Runnable() {
            @Override
            public void run() {
                getContext().showOriginal(show);
            }
        });
    }

	/**
	 * Returns true for the compare button and the export view, so those touches are consumed. Any
	 * other view returns false and gets normal handling. Example: DOWN shows the original and
	 * selects the button, MOVE keeps it shown, and UP or CANCEL restores the edit.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;

		if (v == m_btn_original) {
			// Any action other than UP or CANCEL counts as still pressed. The original is shown for
			// as long as the finger stays on the compare button.
			boolean pressed = event.getActionMasked() != MotionEvent.ACTION_UP
					&& event.getActionMasked() != MotionEvent.ACTION_CANCEL;
			showOriginal(pressed);
			v.setSelected(pressed);
			// The icon pulse starts again on every touch event, including each move while the
			// button is held.
			iconAnimation(v, null);
		} else if (v.getId() == R.id.viewExport) {
			//Ignore clicks on Export panel
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Toggles export. When it is open, hide() is called, and onStartHiding then clears the flag
	 * and re-enables the buttons. Otherwise the flag is set first, the top-panel controls are
	 * disabled, and the panel is built. Each variant calls show() itself from onInitComplete once
	 * it is ready.
	 */
	protected void showExportPanel() {
		if (m_panels_shown[EXPORT_PANEL]) {
			m_panels[EXPORT_PANEL].hide();
		} else {
			m_panels_shown[EXPORT_PANEL] = true;

			m_btn_export.setSelected(true);

			setViewEnabled(m_btn_home, false);
			setViewEnabled(m_btn_undo, false, DRAWABLE_LEFT);
			setViewEnabled(m_btn_redo, false, DRAWABLE_RIGHT);
			setViewEnabled(m_btn_original, false);
			// Portrait is requested to hold the screen in one orientation while export is open.
			// Closing export requests the user's orientation to release it.
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Tablets get the variant that slides in from the bottom.
			if (Device.getType(getContext()) == Device.TABLET) {
				m_panels[EXPORT_PANEL] = new com.sydetro.touchretouch4.UIMenus.Tablets.ExportPanel(this) {
					@Override
					protected void onInitComplete(boolean recreate_panel) {
						super.onInitComplete(recreate_panel);
						show();
					}
				};
			} else {
				m_panels[EXPORT_PANEL] = new ExportPanel(this) {
					@Override
					protected void onInitComplete(boolean recreate_panel) {
						super.onInitComplete(recreate_panel);
						show();
					}
				};
			}
		}
	}

	public void showLoupeSettingsPanel() {
	}
	
	/**
	 * Clears the shown flag and empties the slot. When no panel exists, the listener is completed
	 * directly, so a chain waiting on it still moves on.
	 */
	private void hidePanel(final int panel, AnimationEndListener remove_view_listener) {
		SystemOperations.d("hidePanel m_panels_shown[panel] = false; " + panel);
		m_panels_shown[panel] = false;

		if (m_panels[panel] != null) {
			m_panels[panel].hide(remove_view_listener);
			m_panels[panel] = null;
		} else if (remove_view_listener != null){
			remove_view_listener.complete();
		}
	}

	/**
	 * Forwards the view from getClickedView to the attached menu's onClick. Nothing happens when
	 * that view is null.
	 */
	@Override
	public void onToolMenuAttached(com.sydetro.photoeditor.ui.UIMenu menu) {
		View v = getClickedView();

		if (v != null) {
			menu.onClick(v);
		}
	}

	@Override
	public void onActiveMenuChanging(int current_menu, int new_menu) {
	}

	/**
	 * When menu 3 becomes active for object removal while the editor reports a selection (a result
	 * above 0), the Go button is shown through runOnUiThread.
	 */
	@Override
	public void onActiveMenuChanged(int current_menu) {
		if (current_menu == 3
				&& m_current_tool == REMOVE_OBJECTS
				&& getContext().doAction(PEAction.KGetHasSelection) > 0) {
			getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAdditionalButtons(m_btn_go, true);
				}
			});
		}
	}

    @Override
    public void onClick(View v) {
        // Debounce on uptime. Example: a click accepted at 1000 ms makes one at 1300 ms be dropped
        // without updating the time or view, while one at 1600 ms is accepted. Because
        // m_last_clicked_time starts at 0, the first click is accepted once uptime is at least 500
        // ms.
        if (Math.abs(m_last_clicked_time - SystemClock.uptimeMillis()) >= 500) {
            m_last_clicked_time = SystemClock.uptimeMillis();
            m_last_clicked_view = v;

            int id = v.getId();

			// Runs before the branches so that settings panels tied to the clicked button close
			// first.
			hideBrushParams(id);

            if (id == R.id.btnHome) {
                iconAnimation(v, null);
                getContext().onBackPressed();
            } else if (id == R.id.btnExport) {
                iconAnimation(v, null);
				// Every other extra panel is hidden in sequence, skipping export's own view, and
				// then SHOW_EXPORT_PANEL toggles export.
				hideExtraPanels(SHOW_EXPORT_PANEL, getPanelView(EXPORT_PANEL));
            } else if (id == R.id.btnObjects) {
                openMenu(v, REMOVE_OBJECTS, R.layout.menu_objects_removal_tool_quick);
            } else if (id == R.id.btnQuickEraser) {
                openMenu(v, REMOVE_SPOTS, R.layout.menu_quick_eraser_tool_quick);
            } else if (id == R.id.btnLines) {
                openMenu(v, REMOVE_LINES, R.layout.menu_wires_removal_tool_quick);
            } else if (id == R.id.btnCloneStamp) {
                openMenu(v, CLONE_STAMP, R.layout.menu_clone_stamp_tool_quick);
            } else if (id == R.id.btnBack) {
                // Back applies pending changes on the editor side, switches to menu 1, and marks
                // no tool as open. Only after the back button's slide-out ends is it hidden and
                // the main buttons slid back down.
                showAdditionalButtons(m_btn_go, false);
                performGLAction(new Runnable() {
                    @Override
                    public void run() {
                        getContext().doAction(PEAction.KApplyChanges);
                    }
                });
                switchMenu(1, true);
                m_current_tool = -1;
                releaseBottomButtons();
                backButtonAnimation(v, new AnimationEndListener() {
                    @Override
                    public void complete() {
                        m_btn_back.setVisibility(View.INVISIBLE);
                        switchPanels(m_menu_buttons, m_tools_buttons, false);
                    }
                });
            } else if (id == R.id.btnBrush) {
                iconAnimation(v, null);

                // In the spot tool, brush switches to retouch mode 2. Open spot settings are
                // replaced by brush settings with a duration of 0, so the panel changes place
                // without the usual show animation.
                if (m_current_tool == REMOVE_SPOTS) {
					initRetouch(2);
                    setEditTool(EEditTool.KBrushTool);

                    m_btn_spots.setSelected(false);

                    if (m_spot_params != null && m_spot_params.isVisible()) {
                        m_spot_params.hide(0);
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2, 0);
                    }
                } else {
                    setEditTool(EEditTool.KBrushTool);
                }

                showTooltip(v);
                // Brush and eraser enable the settings button, and lasso disables it, so settings
                // are offered only for tools with a size.
                enableButton(m_btn_settings);
            } else if (id == R.id.btnLasso) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KLassoTool);
                showTooltip(v);
                disableButton(m_btn_settings);
            } else if (id == R.id.btnEraser) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KEraserTool);
                showTooltip(v);
                enableButton(m_btn_settings);
            } else if (id == R.id.btnSettings) {
                iconAnimation(v, null);

                // Toggles the current tool's settings panel. For object removal and clone stamp it
                // opens only while one of that tool's brush or eraser buttons is selected. In the
                // spot tool, the selected button (spots or brush) decides between the spot panel
                // and the brush panel.
                if (m_current_tool == REMOVE_OBJECTS) {
                    if (m_brush_params != null && m_brush_params.isVisible()) {
                        m_brush_params.hide();
                    } else if (m_btn_brush.isSelected() || m_btn_eraser.isSelected()) {
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                } else if (m_current_tool == CLONE_STAMP) {
                    if (m_brush_complex_params != null && m_brush_complex_params.isVisible()) {
                        m_brush_complex_params.hide();
                    } else if (m_btn_cs_stamp.isSelected() || m_btn_cs_eraser.isSelected()) {
                        showBrushComplexParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                } else if (m_current_tool == REMOVE_SPOTS && m_btn_spots.isSelected()) {
                    if (m_spot_params != null && m_spot_params.isVisible()) {
                        m_spot_params.hide();
                    } else {
                        showSpotParams();
                    }
                } else if (m_current_tool == REMOVE_SPOTS && m_btn_brush.isSelected()) {
                    if (m_brush_params != null && m_brush_params.isVisible()) {
                        m_brush_params.hide();
                    } else {
                        showBrushParams(R.string.ios_brush_eraser_settings_5bbe5c2);
                    }
                }

                showTooltip(v);
            } else if (id == R.id.btnGo) {
                // The retouch starts only when the Go icon's pulse has finished.
                iconAnimation(v, new AnimationEndListener() {
                    @Override
                    public void complete() {
                        runRetouch();
                    }
                });
            } else if (id == R.id.btnSpots) {
                iconAnimation(v, null);
                // Retouch mode 1 sends the tap size instead of a brush size. If brush settings
                // were open, they are swapped for spot settings with a 0 duration.
                initRetouch(1);
                setEditTool(EEditTool.KTapRetouchTool);
                v.setSelected(true);
                m_btn_brush.setSelected(false);

                if (m_brush_params != null && m_brush_params.isVisible()) {
                    m_brush_params.hide(0);
                    showSpotParams(0);
                }

                showTooltip(v);
            } else if (id == R.id.btnMarkLine) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KWireTapRetouchTool);
                showTooltip(v);
            } else if (id == R.id.btnMarkSegment) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KWireMarkRetouchTool);
                showTooltip(v);
            } else if (id == R.id.btnThickness) {
                iconAnimation(v, null);

                // When the thickness panel opens, setThickness is called with the stored value (1,
                // 2 or 4). That value only marks the matching button. It sends nothing to the
                // editor, because only button ids reach the second group of checks in
                // setThickness.
                if (m_wires_thickness_params != null && m_wires_thickness_params.isVisible()) {
                    m_wires_thickness_params.hide();
                } else {
                    showThicknessParams();
                    setThickness(m_current_wire_thickness);
                }

                showTooltip(v);
            } else if (id == R.id.btnThicknessThin) {
                // The thickness buttons pass their own view id, which both selects the button and
                // sends the new thickness.
                setThickness(id);
            } else if (id == R.id.btnThicknessMedium) {
                setThickness(id);
            } else if (id == R.id.btnThicknessThick) {
                setThickness(id);
            } else if (id == R.id.btnStamp) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KCloneStampTool);
                showTooltip(v);
            } else if (id == R.id.btnCSEraser) {
                iconAnimation(v, null);
                setEditTool(EEditTool.KEraserTool);
                showTooltip(v);
            } else if (id == R.id.btnCSMirroring) {
                iconAnimation(v, null);
                // Toggles the mirroring panel. A choice made there takes effect in onStartHiding
                // when the panel closes.
                if (m_clone_stamp_mirroring_params != null && m_clone_stamp_mirroring_params.isVisible()) {
                    m_clone_stamp_mirroring_params.hide();
                } else {
                    showCloneStampMirroringParams();
                }

                showTooltip(v);
            } else if (id == R.id.btnUndo) {
                iconAnimation(v, null);
                undo();
            } else if (id == R.id.btnRedo) {
                iconAnimation(v, null);
				redo();
            }
        }
    }

	/**
	 * Maps a tool id to the button that openMenu selects and reads saved state from. For
	 * REMOVE_SPOTS the lookup is btnSpots.
	 */
	protected void openMenu(int menu, int layout_id) {
		View btn = null;

		switch (menu) {
		case REMOVE_OBJECTS:
			btn = findMenuViewById(R.id.btnObjects);
			break;
		case REMOVE_SPOTS:
			btn = findMenuViewById(R.id.btnSpots);
			break;
		case REMOVE_LINES:
			btn = findMenuViewById(R.id.btnLines);
			break;
		case CLONE_STAMP:
			btn = findMenuViewById(R.id.btnCloneStamp);
			break;
		}

		openMenu(btn, menu, layout_id);
	}

	protected void openMenu(View clicked_view, final int menu, int layout_id) {
		// Order matters here. The tool id is stored first, because initRetouch and setEditTool
		// branch on it. The layout is inflated before setEditTool, because setEditTool selects the
		// button fields that initButtons has just rebound. The bars slide only once the clicked
		// icon's pulse ends.
		m_current_tool = menu;
		releaseBottomButtons();
		clicked_view.setSelected(true);
		iconAnimation(clicked_view, new AnimationEndListener() {
			@Override
			public void complete() {
				switchPanels(m_menu_buttons, m_tools_buttons, true);
			}
		});

		inflateMenu(m_tools_buttons_container, layout_id);

		// Saved tool state travels in the clicked button's tag. It is read once and then cleared,
		// so it is not applied again on the next open. With no tag, an empty bundle gives the
		// defaults: object removal then starts with the brush, and the eraser is disabled because
		// there is no selection.
		Bundle tool_state = (Bundle) clicked_view.getTag();

		if (tool_state == null) {
			tool_state = new Bundle();
		}

		clicked_view.setTag(null);

		int edit_tool;

		switch (menu) {
			case REMOVE_OBJECTS: {
				boolean has_selection = tool_state.getBoolean("state_has_selection", false);

				if (!has_selection) {
					disableButton(m_btn_eraser);
				}

				// A stored size below the minimum brush size is treated as unset, since the array
				// starts at 0. In that case the saved preference, or the default, is loaded. A real
				// size set earlier in this session is kept.
				if (m_brush_size[BS_RETOUCH] < BrushParams.KMinBrushSize) {
					m_brush_size[BS_RETOUCH] = getIntPreferences(PREF_RETOUCH_BRUSH_SIZE, BrushParams.KDefaultBrushSize);
				}

				edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KBrushTool);

				initRetouch(0);
				setEditTool(edit_tool);

				break;
			}

			case REMOVE_SPOTS:
				edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KBrushTool);

				// -1 means the spot size has not been loaded yet. After resetToDefaults it holds
				// the default, so it is not read from preferences again.
				if (m_spot_size == -1) {
					m_spot_size = getIntPreferences(PREF_SPOT_SIZE, BrushParams.KDefaultBrushSize);
				}

				if (m_brush_size[BS_QUICK_RETOUCH] < BrushParams.KMinBrushSize) {
					m_brush_size[BS_QUICK_RETOUCH] = getIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, BrushParams.KDefaultBrushSize);
				}

				initRetouch(2);
				setEditTool(edit_tool);

				break;

			case REMOVE_LINES:
				// Unlike brush sizes, the wire thickness is read from preferences on every open
				// (default 1). It is sent after the menu switch and the tool change.
				edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KWireTapRetouchTool);
				m_current_wire_thickness = getIntPreferences(PREF_LINE_SIZE, 1);
				switchMenu(3, true);
				setEditTool(edit_tool);
				performGLAction(PEAction.KSetWireThickness, m_current_wire_thickness);

				break;

			case CLONE_STAMP:
				initCloneStamp(tool_state);
				break;
		}

		showTooltip(null);
	}

	// retouch_mode: 0 - objects removal, 1 - spots, 2 - quick brush
	private void initRetouch(int retouch_mode) {
		// Switches to menu 3 and then sends the size that matches the tool and mode. Example:
		// REMOVE_SPOTS with mode 1 sends m_spot_size as the tap size, and mode 2 sends the
		// quick-retouch brush size. Other combinations send only the mode. m_current_tool must
		// already be set, as openMenu does.
		switchMenu(3, true);

		if (m_current_tool == REMOVE_OBJECTS) {
			performGLAction(PEAction.KSetBrushSize, m_brush_size[BS_RETOUCH]);
		} else if (m_current_tool == REMOVE_SPOTS && retouch_mode == 1) {
			performGLAction(PEAction.KSetTapSize, m_spot_size);
		} else if (m_current_tool == REMOVE_SPOTS && retouch_mode == 2) {
			performGLAction(PEAction.KSetBrushSize, m_brush_size[BS_QUICK_RETOUCH]);
		}

		performGLAction(PEAction.KSetRetouchMode, retouch_mode);
	}

	private void initCloneStamp(Bundle tool_state) {
		// The edit tool and mirroring come from the saved bundle, with stamp and no mirroring as
		// defaults. Feather and flow are always reloaded from preferences, while the size is
		// loaded only when it is unset. setEditTool then sends the size and smoothness, and
		// setMirroring sends the mirroring and updates its icon.
		switchMenu(4, true);

		int edit_tool = tool_state.getInt("state_edit_tool", EEditTool.KCloneStampTool);
		m_clone_stamp_mirroring = tool_state.getInt("state_mirror_mode", CloneStampToolMenu.MIRRORING_NO);

		if (m_brush_size[BS_CLONE_STAMP] < BrushParams.KMinBrushSize) {
			m_brush_size[BS_CLONE_STAMP] = getIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, BrushParams.KDefaultCSBrushSize);
		}

		m_brush_feather = getFloatPreferences(PREF_CLONE_STAMP_FEATHER, BrushParams.KDefaultFeather);
		m_brush_flow = getFloatPreferences(PREF_CLONE_STAMP_FLOW, BrushParams.KDefaultFlow);

		setEditTool(edit_tool);
		setMirroring(m_clone_stamp_mirroring);
	}

	/**
	 * Null-safe, because the button fields of a tool whose layout has never been inflated are
	 * still null.
	 */
	protected void setSelected(View v, boolean selected) {
		if (v != null) {
			v.setSelected(selected);
		}
	}

	// Edit tools: 64 brush, 32 lasso, 65 eraser, 18 spots, 19 mark line, 20 mark segment, 66 stamp
	protected void setEditTool(final int edit_tool) {
		// Selects only the buttons whose tool matches. KEraserTool selects both m_btn_eraser and
		// m_btn_cs_eraser, one of which may belong to a layout that is no longer shown.
		setSelected(m_btn_brush, edit_tool == EEditTool.KBrushTool);
		setSelected(m_btn_lasso, edit_tool == EEditTool.KLassoTool);
		setSelected(m_btn_eraser, edit_tool == EEditTool.KEraserTool);
		setSelected(m_btn_spots, edit_tool == EEditTool.KTapRetouchTool);
		setSelected(m_btn_mark_line, edit_tool == EEditTool.KWireTapRetouchTool);
		setSelected(m_btn_mark_segment, edit_tool == EEditTool.KWireMarkRetouchTool);
		setSelected(m_btn_cs_stamp, edit_tool == EEditTool.KCloneStampTool);
		setSelected(m_btn_cs_eraser, edit_tool == EEditTool.KEraserTool);

		m_current_edit_tool = edit_tool;

		// The size is chosen by m_current_tool when the runnable runs, not when it is queued.
		// Example: REMOVE_SPOTS with the tap tool sends m_spot_size. Any tool id other than 1 to
		// 3, including -1, falls into the last branch and sends the clone-stamp size. Smoothness
		// is sent only for the stamp tool.
		performGLAction(new Runnable() {
			@Override
			public void run() {
				if (m_current_tool == REMOVE_OBJECTS) {
					getContext().doAction(PEAction.KSetEditTool, edit_tool, m_brush_size[BS_RETOUCH]);
				} else if (m_current_tool == REMOVE_SPOTS) {
					if (edit_tool == EEditTool.KTapRetouchTool) {
						getContext().doAction(PEAction.KSetEditTool, edit_tool, m_spot_size);
					} else {
						getContext().doAction(PEAction.KSetEditTool, edit_tool, m_brush_size[BS_QUICK_RETOUCH]);
					}
				} else if (m_current_tool == REMOVE_LINES) {
					getContext().doAction(PEAction.KSetEditTool, edit_tool, m_current_wire_thickness);
				} else {
					getContext().doAction(PEAction.KSetEditTool, edit_tool, m_brush_size[BS_CLONE_STAMP]);
				}

				if (edit_tool == EEditTool.KCloneStampTool) {
					getContext().doAction(PEAction.KSetBrushSmoothness, m_brush_feather, m_brush_flow);
				}
			}
		});
	}

	/**
	 * Clears the container, inflates the layout into it, and shows it. Buttons are rebound before
	 * fonts are applied, and the font pass then covers the whole new layout.
	 */
	private void inflateMenu(ViewGroup vg, int layoutID) {
		vg.removeAllViews();
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID, vg, true);
		vg.setVisibility(View.VISIBLE);

		initButtons(layoutID);

		applyFont(vg);
	}

	/**
	 * For each known layout, the old references are passed to removeMenuView and the new buttons
	 * are bound to this listener. Button fields of other tools keep their previous references. The
	 * clone-stamp icon is refreshed from the stored mirroring, and the weights are recomputed for
	 * the new button count.
	 */
	protected void initButtons(int layoutID) {
		if (m_btn_back != null) {
			removeMenuView(m_btn_back);
		}

		m_btn_back = findMenuViewById(R.id.btnBack);
		m_btn_back.setVisibility(View.VISIBLE);

		if (layoutID == R.layout.menu_objects_removal_tool_quick) {
			if (m_btn_brush != null) {
				removeMenuView(m_btn_brush);
			}

			if (m_btn_lasso != null) {
				removeMenuView(m_btn_lasso);
			}

			if (m_btn_eraser != null) {
				removeMenuView(m_btn_eraser);
			}

			if (m_btn_settings != null) {
				removeMenuView(m_btn_settings);
			}

			m_btn_brush = setOnClickListener(R.id.btnBrush, this);
			m_btn_lasso = setOnClickListener(R.id.btnLasso, this);
			m_btn_eraser = setOnClickListener(R.id.btnEraser, this);
			m_btn_settings = setOnClickListener(R.id.btnSettings, this);
		}

		if (layoutID == R.layout.menu_quick_eraser_tool_quick) {
			if (m_btn_brush != null) {
				removeMenuView(m_btn_brush);
			}

			if (m_btn_spots != null) {
				removeMenuView(m_btn_spots);
			}

			if (m_btn_settings != null) {
				removeMenuView(m_btn_settings);
			}

			m_btn_brush = setOnClickListener(R.id.btnBrush, this);
			m_btn_spots = setOnClickListener(R.id.btnSpots, this);
			m_btn_settings = setOnClickListener(R.id.btnSettings, this);
		}

		if (layoutID == R.layout.menu_wires_removal_tool_quick) {
			if (m_btn_mark_line != null) {
				removeMenuView(m_btn_mark_line);
			}

			if (m_btn_mark_segment != null) {
				removeMenuView(m_btn_mark_segment);
			}

			if (m_btn_thickness != null) {
				removeMenuView(m_btn_thickness);
			}

			m_btn_mark_line = setOnClickListener(R.id.btnMarkLine, this);
			m_btn_mark_segment = setOnClickListener(R.id.btnMarkSegment, this);
			m_btn_thickness = setOnClickListener(R.id.btnThickness, this);
		}

		if (layoutID == R.layout.menu_clone_stamp_tool_quick) {
			if (m_btn_cs_stamp != null) {
				removeMenuView(m_btn_cs_stamp);
			}

			if (m_btn_cs_eraser != null) {
				removeMenuView(m_btn_cs_eraser);
			}

			if (m_btn_settings != null) {
				removeMenuView(m_btn_settings);
			}

			if (m_btn_cs_mirroring != null) {
				removeMenuView(m_btn_cs_mirroring);
			}

			m_btn_cs_stamp = setOnClickListener(R.id.btnStamp, this);
			m_btn_cs_eraser = setOnClickListener(R.id.btnCSEraser, this);
			m_btn_settings = setOnClickListener(R.id.btnSettings, this);
			m_btn_cs_mirroring = setOnClickListener(R.id.btnCSMirroring, this);

			setMirroringIcon(m_clone_stamp_mirroring);
		}

		setToolsButtonsWeight();
	}

	protected void setToolsButtonsWeight() {
		ViewGroup container = (ViewGroup) m_tools_buttons.findViewById(R.id.buttonsContainer);

		// The back button gets the width of one tool button. Example: a row of 3 buttons gives
		// back 1/4 = 0.25 and the container 0.75, out of a weight sum of 1.
		float back_weight = 1f / (((ViewGroup) container.getChildAt(0)).getChildCount() + 1);
		float container_weight = 1f - back_weight;

		((LinearLayout) m_tools_buttons).setWeightSum(1f);
		((LinearLayout.LayoutParams) m_btn_back.getLayoutParams()).weight = back_weight;
		((LinearLayout.LayoutParams) container.getLayoutParams()).weight = container_weight;
	}

	/**
	 * Grows the child view with id icon to 115% around its centre over 100 ms, then shrinks it
	 * back over 100 ms. The listener is attached to the shrink step, so it fires after about 200
	 * ms. The view must contain a child with id icon.
	 */
	protected void iconAnimation(View v, AnimationEndListener listener) {
		float from = 1;
		float to = 1.15f;
		final int duration = 100;

		final View icon = v.findViewById(R.id.icon);
		final Animation zoom_out = new ScaleAnimation(to, from, to, from, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		zoom_out.setDuration(duration);
		zoom_out.setAnimationListener(listener);

		final Animation zoom_in = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoom_in.setDuration(duration);
		zoom_in.setAnimationListener(new AnimationEndListener() {
			@Override
			public void complete() {
				icon.startAnimation(zoom_out);
			}
		});

		icon.startAnimation(zoom_in);
	}

	/**
	 * Plays the hide_left animation over 200 ms with acceleration. The caller's listener does the
	 * hiding once it ends.
	 */
	private void backButtonAnimation(View v, AnimationEndListener listener) {
		Animation anim = getAnimation(R.anim.hide_left, 200);
		anim.setAnimationListener(listener);
		anim.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(anim);
	}

	/**
	 * Uses the default duration of 200 ms.
	 */
	protected void switchPanels(View panel_current, View panel_new, final boolean direction_up) {
		switchPanels(panel_current, panel_new, direction_up, 200);
	}

	/**
	 * Slides m_bottom_buttons by half its own height: from 0 to -0.5 when a tool opens, and from
	 * -0.5 to 0 when it closes. For a close, the margins are moved to their menu positions before
	 * the slide. For an open, they are moved after it. A duration of 0 makes a jump, which is used
	 * on image pick and on configuration change.
	 */
	protected void switchPanels(View panel_current, View panel_new, final boolean direction_up, int duration) {
		TranslateAnimation translate;
		int relative_type = Animation.RELATIVE_TO_SELF;

		if (direction_up) {
			translate = new TranslateAnimation(relative_type, 0f, relative_type, 0f, relative_type, 0f, relative_type, -0.5f);
		} else {
			translate = new TranslateAnimation(relative_type, 0f, relative_type, 0f, relative_type, -0.5f, relative_type, 0f);
			FrameLayout.LayoutParams menu_params = (FrameLayout.LayoutParams) m_menu_buttons.getLayoutParams();
			menu_params.topMargin = 0;
			m_menu_buttons.setLayoutParams(menu_params);

            FrameLayout.LayoutParams tools_params = (FrameLayout.LayoutParams) m_tools_buttons.getLayoutParams();
            tools_params.topMargin = m_top_panel_height;
            m_tools_buttons.setLayoutParams(tools_params);
		}

		translate.setDuration(duration);
		translate.setInterpolator(new LinearInterpolator());
		translate.setAnimationListener(new AnimationEndListener() {
			@Override
			public void complete() {
				if (direction_up) {
					// Posted to the tool bar's queue, so the margin change runs after the
					// animation-end callback returns rather than inside it.
					m_tools_buttons.post(new Runnable() {
						@Override
						public void run() {
							FrameLayout.LayoutParams menu_params = (FrameLayout.LayoutParams) m_menu_buttons.getLayoutParams();
							menu_params.topMargin = -m_top_panel_height;
							m_menu_buttons.setLayoutParams(menu_params);

							FrameLayout.LayoutParams tools_params = (FrameLayout.LayoutParams) m_tools_buttons.getLayoutParams();
							tools_params.topMargin = 0;
							m_tools_buttons.setLayoutParams(tools_params);
						}
					});
				} else {
					resetColorFilters();
				}
			}
		});

		// Opening disables the current panel's buttons and enables the new panel's buttons.
		// Closing does the reverse, and restoring uses the recorded states.
		enableButtons((ViewGroup) panel_current, !direction_up);
		enableButtons((ViewGroup) panel_new, direction_up);

		m_bottom_buttons.startAnimation(translate);
	}

	private void resetColorFilters() {
		// Removes the color filter from every icon in the tool row, which undoes the tint
		// disableButton applies. Only children that contain an ImageView with id icon are touched.
		ViewGroup container = (ViewGroup) m_tools_buttons_container.getChildAt(0);

		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View button = container.getChildAt(i);

				if (button.findViewById(R.id.icon) instanceof ImageView) {
					ImageView icon = (ImageView) button.findViewById(R.id.icon);
					Drawable img = icon.getDrawable();
					img.setColorFilter(null);
				}
			}
		}
	}

	public void setFrameLayoutTopMargin(View v, int top_margin){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = top_margin;
		v.setLayoutParams(params);
	}

	protected void showBrushParams(int title_res_id) {
		showBrushParams(title_res_id, -1);
	}

	/**
	 * The panel is built once, with the radius of the open tool: object removal uses its own slot,
	 * and every other tool uses the quick-retouch slot. A negative duration uses the panel's own
	 * show(). Go is hidden while the panel is open, and onStartHiding may bring it back.
	 */
	protected void showBrushParams(int title_res_id, int duration) {
		if (m_brush_params == null) {
			if (m_current_tool == REMOVE_OBJECTS) {
				m_brush_params = createBrushParamsPanel(m_brush_size[BS_RETOUCH]);
			} else {
				m_brush_params = createBrushParamsPanel(m_brush_size[BS_QUICK_RETOUCH]);
			}
		}
		
		if (m_btn_go.getVisibility() == View.VISIBLE) {
			showAdditionalButtons(m_btn_go, false);
		}
		
		m_brush_params.setTitle(title_res_id);
		if(duration >= 0){
			m_brush_params.show(duration);
		} else {
			m_brush_params.show();
		}

	}

	/**
	 * Factory kept separate so that a subclass can supply a different simple brush panel.
	 */
	protected BrushSimpleParams createBrushParamsPanel(int brush_radius){
		return BrushSimpleParams.create(this, brush_radius);
	}
	
	protected void showBrushComplexParams(int title_res_id) {
		// The bundle seeds the panel only when it is first built. The override copies the panel
		// values back into the fields, sends size and smoothness to the editor, and saves them, so
		// changes apply while the panel is still open.
		Bundle params = new Bundle();
		params.putFloat("radius", m_brush_size[BS_CLONE_STAMP]);
		params.putFloat("feather", m_brush_feather);
		params.putFloat("flow", m_brush_flow);

		if (m_brush_complex_params == null) {
			m_brush_complex_params = new BrushComplexParams(this, params) {
				@Override
				protected void applyBrushParams() {
					ToolsMenu.this.m_brush_size[BS_CLONE_STAMP] = getBrushRadius();
					ToolsMenu.this.m_brush_feather = getBrushFeather();
					ToolsMenu.this.m_brush_flow = getBrushFlow();

					ToolsMenu.this.performGLAction(PEAction.KSetBrushSize, ToolsMenu.this.m_brush_size[BS_CLONE_STAMP]);
					ToolsMenu.this.performGLAction(PEAction.KSetBrushSmoothness, ToolsMenu.this.m_brush_feather, ToolsMenu.this.m_brush_flow);
					saveCloneStampPreferences();
				}
			};
		}

		// The clone source is hidden while the panel is open. onStartHiding shows it again if the
		// stamp tool is active.
		getContext().doAction(PEAction.KSetCloneStampSourceVisible, 0d);
		m_brush_complex_params.setTitle(title_res_id);
		m_brush_complex_params.show();
	}

	private void hideBrushParams(int id) {
		// Which clicks close which panels: Back closes all five. Lasso closes brush settings.
		// Mirroring closes the complex brush panel. Stamp, clone-stamp eraser and settings close
		// the mirroring panel.
		if (m_brush_params != null
				&& (id == R.id.btnLasso || id == R.id.btnBack)) {
			m_brush_params.hide();
		}

		if (m_brush_complex_params != null
				&& (id == R.id.btnCSMirroring || id == R.id.btnBack)) {
			m_brush_complex_params.hide();
		}

		if (m_spot_params != null
				&& (id == R.id.btnBack)) {
			m_spot_params.hide();
		}

		if (m_wires_thickness_params != null
				&& (id == R.id.btnBack)) {
			m_wires_thickness_params.hide();
		}

		if (m_clone_stamp_mirroring_params != null
				&& (id == R.id.btnStamp || id == R.id.btnCSEraser || id == R.id.btnSettings || id == R.id.btnBack)) {
			m_clone_stamp_mirroring_params.hide();
		}
	}

	private void showSpotParams() {
		showSpotParams(-1);
	}

	/**
	 * Built once, with the current spot size. A negative duration uses the panel's own show().
	 */
	private void showSpotParams(int duration) {
		if (m_spot_params == null) {
			m_spot_params = SpotParams.create(this, m_spot_size);
		}

		if(duration >= 0){
			m_spot_params.show(duration);
		} else {
			m_spot_params.show();
		}
	}

	// id is either a thickness button id or a thickness value (1, 2, 4)
	public void setThickness(int id) {
		// Example: 2 only marks medium as selected. R.id.btnThicknessThick marks thick, sends 4.0
		// to the editor and stores 4.
		if (m_btn_thickness_thin != null) {
			m_btn_thickness_thin.setSelected(id == R.id.btnThicknessThin || id == 1);
		}

		if (m_btn_thickness_medium != null) {
			m_btn_thickness_medium.setSelected(id == R.id.btnThicknessMedium || id == 2);
		}

		if (m_btn_thickness_thick != null) {
			m_btn_thickness_thick.setSelected(id == R.id.btnThicknessThick || id == 4);
		}

		if (id == R.id.btnThicknessThin) {
			performGLAction(PEAction.KSetWireThickness, 1.0);
			m_current_wire_thickness = 1;
		} else if (id == R.id.btnThicknessMedium) {
			performGLAction(PEAction.KSetWireThickness, 2.0);
			m_current_wire_thickness = 2;
		} else if (id == R.id.btnThicknessThick) {
			performGLAction(PEAction.KSetWireThickness, 4.0);
			m_current_wire_thickness = 4;
		}
	}

	/**
	 * The current thickness is passed in so that the panel opens with that choice marked.
	 */
	protected void showThicknessParams() {
		if (m_wires_thickness_params == null) {
			m_wires_thickness_params = new WiresThicknessParams(this);
		}

		m_wires_thickness_params.show(m_current_wire_thickness);
	}

	/**
	 * The current mode is passed in so that the panel opens with that choice marked.
	 */
	protected void showCloneStampMirroringParams() {
		if (m_clone_stamp_mirroring_params == null) {
			m_clone_stamp_mirroring_params = new CloneStampMirroringParams(this);
		}

		m_clone_stamp_mirroring_params.show(m_clone_stamp_mirroring);
	}

	private void enableButtons(ViewGroup v, boolean enable) {
		// Recurses into child groups. A FrameLayout counts as one button, not as a group.
		// Disabling records a flag under each button's id first. Enabling restores the recorded
		// flag where one exists and enables the button otherwise.
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof ViewGroup && !(v.getChildAt(i) instanceof FrameLayout)) {
				enableButtons((ViewGroup) v.getChildAt(i), enable);
			} else {
				if (!enable) {
					m_button_state.put(v.getChildAt(i).getId(), v.isEnabled());
					v.getChildAt(i).setEnabled(enable);
				} else {
					if (m_button_state.get(v.getChildAt(i).getId()) != null) {
						v.getChildAt(i).setEnabled(m_button_state.get(v.getChildAt(i).getId()));
					} else {
						v.getChildAt(i).setEnabled(enable);
					}
				}
			}
		}
	}

	private void deselectButtons(ViewGroup v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof ViewGroup && !(v.getChildAt(i) instanceof FrameLayout)) {
				deselectButtons((ViewGroup) v.getChildAt(i));
			} else {
				v.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Deselects all four main tool buttons, so only the one openMenu selects next stays
	 * highlighted.
	 */
	protected void releaseBottomButtons() {
		findMenuViewById(R.id.btnObjects).setSelected(false);
		findMenuViewById(R.id.btnQuickEraser).setSelected(false);
		findMenuViewById(R.id.btnLines).setSelected(false);
		findMenuViewById(R.id.btnCloneStamp).setSelected(false);
	}

	/**
	 * Sends the mode to the editor and updates the mirroring button icon to match.
	 */
	protected void setMirroring(int type) {
		performGLAction(PEAction.KSetCloneStampMirroring, type);
		setMirroringIcon(type);
	}

	// mirroring: 1 - horizontal, 2 - vertical, 3 - diagonal, otherwise none
	private void setMirroringIcon(int mirroring) {
		// The mirroring button exists only after the clone-stamp layout has been bound.
		if (m_btn_cs_mirroring != null) {
			if (mirroring == CloneStampToolMenu.MIRRORING_HORIZONTAL) {
				setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_horiz_mirror_quick);
			} else if (mirroring == CloneStampToolMenu.MIRRORING_VERTICAL) {
				setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_vert_mirror_quick);
			} else if (mirroring == CloneStampToolMenu.MIRRORING_DIAGONAL) {
				setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_diag_mirror_quick);
			} else {
				setToolButtonIcon(m_btn_cs_mirroring, R.drawable.button_stamp_no_mirror_quick);
			}
		}
	}

	/**
	 * The icon must be an ImageView with id icon inside the button.
	 */
	private void setToolButtonIcon(View v, int drawable) {
		((ImageView) v.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(drawable));
	}

	private void resizeBottomPanel() {
	}

	public void showTopPanel(AnimationEndListener listener) {
		// Already fully shown means margin 0 and visible. In that case only the listener is
		// completed, and null is allowed. Otherwise the margin is reset and the panel slides down
		// from m_top_panel_height above.
		if (((FrameLayout.LayoutParams) m_top_panel.getLayoutParams()).topMargin == 0
				&& m_top_panel.getVisibility() == View.VISIBLE) {
			if (listener != null) {
				listener.complete();
			}
		} else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_top_panel.getLayoutParams();
			params.topMargin = 0;
			m_top_panel.setLayoutParams(params);

			// The panel starts m_top_panel_height above its spot and slides to 0 over 300 ms.
			// Fill-after holds the end position; the listener fires when it ends.
			Animation anim = new TranslateAnimation(0, 0, -m_top_panel_height, 0);
			anim.setDuration(300);
			anim.setFillAfter(true);
			anim.setAnimationListener(listener);
			m_top_panel.startAnimation(anim);

			m_top_panel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showBottomPanel(AnimationEndListener listener) {
		// Mirrors showTopPanel for the bottom margin. The panel slides up from m_top_panel_height
		// below its place over 300 ms.
		if (((FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams()).bottomMargin == 0
				&& m_bottom_panel.getVisibility() == View.VISIBLE) {
			if (listener != null) {
				listener.complete();
			}
		} else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams();
			params.bottomMargin = 0;
			m_bottom_panel.setLayoutParams(params);

			Animation anim = new TranslateAnimation(0, 0, m_top_panel_height, 0);
			anim.setDuration(300);
			anim.setFillAfter(true);
			m_bottom_panel.startAnimation(anim);

			m_bottom_panel.setVisibility(View.VISIBLE);
		}
	}

	public void hideTopPanel(AnimationEndListener listener) {
		// Already hidden means the margin is -m_top_panel_height, and then only the listener is
		// completed. Otherwise the panel slides up by its height, and once the slide ends a posted
		// change sets the margin so that it stays off screen.
		if (((FrameLayout.LayoutParams) m_top_panel.getLayoutParams()).topMargin == -m_top_panel_height) {
			if (listener != null) {
				listener.complete();
			}
		} else {
			final Animation anim = new TranslateAnimation(0, 0, 0, -m_top_panel_height);
			anim.setDuration(300);
			anim.setAnimationListener(new AnimationEndListener(listener) {
				@Override
				public void complete() {
					m_top_panel.post(new Runnable() {
						@Override
						public void run() {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_top_panel.getLayoutParams();
							params.topMargin = -m_top_panel_height;
							params.gravity = Gravity.TOP;
							m_top_panel.setLayoutParams(params);
						}
					});
				}
			});
			m_top_panel.startAnimation(anim);
		}
	}

	@Override
	public void hideBottomPanel(AnimationEndListener listener) {
		// Uses the default duration of 300 ms.
		hideBottomPanel(300, listener);
	}

	public void hideBottomPanel(int duration, AnimationEndListener listener) {
		// Already hidden when the bottom margin equals -m_top_panel_height. Otherwise the panel
		// slides down by that height, and then a posted change moves the margin there.
		if (((FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams()).bottomMargin == -m_top_panel_height) {
			if (listener != null) {
				listener.complete();
			}
		} else {
			final Animation anim = new TranslateAnimation(0, 0, 0, m_top_panel_height);
			anim.setDuration(duration);
			anim.setAnimationListener(new AnimationEndListener(listener) {
				@Override
				public void complete() {
					m_bottom_panel.post(new Runnable() {
						@Override
						public void run() {
							FrameLayout.LayoutParams params =
									(FrameLayout.LayoutParams) m_bottom_panel.getLayoutParams();
							params.bottomMargin = -m_top_panel_height;
							m_bottom_panel.setLayoutParams(params);
						}
					});
				}
			});
			m_bottom_panel.startAnimation(anim);
		}
	}

	/**
	 * Returns null when the slot is empty, so an unbuilt panel never matches a view in skip.
	 */
	private View getPanelView(int panel_id) {
		MenuPanel panel = m_panels[panel_id];
		return panel == null ? null : panel.getView();
	}

	@Override
	protected void hideExtraPanels(final AnimationEndListener listener, View ... skip) {
		// Each step hides one item and hands the chain itself to that hide as its end listener.
		// Items whose view is in skip get no step. Slots with no panel complete right away through
		// hidePanel. The caller's listener is the last step.
		final ChainAnimationManager chain = new ChainAnimationManager();

		if (!isIn(m_zoom_info, skip)) {
			chain.addAction(new Runnable() {
				@Override
				public void run() {
					hideZoomValue(chain);
				}
			});
		}

		if (!isIn(getPanelView(HISTORY_PANEL), skip)) {
			chain.addAction(new Runnable() {
				@Override public void run() {
					hidePanel(HISTORY_PANEL, chain);
				}
			});
		}

		if (!isIn(getPanelView(EXPORT_PANEL), skip)) {
			chain.addAction(new Runnable() {
				@Override
				public void run() {
					hidePanel(EXPORT_PANEL, chain);
				}
			});
		}

		if (!isIn(getPanelView(LOUPE_SETTINGS_PANEL), skip)) {
			chain.addAction(new Runnable() {
				@Override public void run() {
					hidePanel(LOUPE_SETTINGS_PANEL, chain);
				}
			});
		}

		if (!isIn(getPanelView(EXIF_PANEL), skip)) {
			chain.addAction(new Runnable() {
				@Override public void run() {
					hidePanel(EXIF_PANEL, chain);
				}
			});
		}

		chain.addAction(new Runnable() {
			@Override
			public void run() {
				listener.complete();
			}
		});

		chain.run();
	}

	protected int getPanelId(com.sydetro.photoeditor.ui.MenuPanel panel) {
		// Maps a panel object to its slot by class. Any other class throws a RuntimeException.
		int code;

		if (panel instanceof LoupeSettingsPanel) {
			code = LOUPE_SETTINGS_PANEL;
		} else if (panel instanceof ExportPanel) {
			code = EXPORT_PANEL;
		} else if (panel instanceof SpotParams) {
			code = SPOT_PARAMS_PANEL;
		} else if (panel instanceof BrushSimpleParams) {
			code = BRUSH_SIMPLE_PARAMS_PANEL;
		} else if (panel instanceof BrushComplexParams) {
			code = BRUSH_COMPLEX_PARAMS_PANEL;
		} else if (panel instanceof WiresThicknessParams) {
			code = THICKNESS_PARAMS_PANEL;
		} else if (panel instanceof CloneStampMirroringParams) {
			code = MIRRORING_PARAMS_PANEL;
		} else if (panel instanceof SpotsHints) {
			code = SPOTS_HINTS_PANEL;
		} else if (panel instanceof MarkLineHints) {
			code = MARK_LINE_HINTS_PANEL;
		} else if (panel instanceof MarkSegmentHints) {
			code = MARK_SEGMENT_HINTS_PANEL;
		} else if (panel instanceof RevertToOriginalDialog) {
			code = REVERT_TO_ORIGINAL;
		} else {
			throw new RuntimeException("Such panel id doesn't exist");
		}

		return code;
	}

	@Override
	public void onStartHiding(com.sydetro.photoeditor.ui.MenuPanel panel) {
		// Clears the slot and flag first, then handles the panel type: settings are copied into
		// fields, saved to preferences, and sent to the editor.
		int id = getPanelId(panel);

		m_panels[id] = null;
		m_panels_shown[id] = false;

		if (id == HISTORY_PANEL) {
			m_btn_history.setSelected(false);
		} else if (id == EXPORT_PANEL) {
			m_btn_export.setSelected(false);
			setViewEnabled(m_btn_home, true);
			setViewEnabled(m_btn_undo, m_last_undo, DRAWABLE_LEFT);
			setViewEnabled(m_btn_redo, m_last_redo, DRAWABLE_RIGHT);
			setViewEnabled(m_btn_original, true);

			m_top_panel.setVisibility(View.VISIBLE); 
			m_top_panel_buttons.setVisibility(View.VISIBLE);
			
			// The user orientation undoes the portrait request made when the export or hint panels
			// open, so the screen can rotate again.
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else if (id == BRUSH_SIMPLE_PARAMS_PANEL) {
			// The radius is saved under the open tool's key. For any other tool it is dropped
			// along with the panel.
			if (m_brush_params != null) {
				if (m_current_tool == REMOVE_OBJECTS) {
					m_brush_size[BS_RETOUCH] = m_brush_params.getBrushRadius();
					setIntPreferences(PREF_RETOUCH_BRUSH_SIZE, m_brush_size[BS_RETOUCH]);
				} else if (m_current_tool == REMOVE_SPOTS) {
					m_brush_size[BS_QUICK_RETOUCH] = m_brush_params.getBrushRadius();
					setIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, m_brush_size[BS_QUICK_RETOUCH]);
				}
			}
			
			m_brush_params = null;
			
			// Go returns only when all four hold: m_skip_go is false, object removal is open, the
			// last click was not Back, and the editor reports a selection.
			if (!m_skip_go && m_current_tool == REMOVE_OBJECTS
					&& m_last_clicked_view.getId() != R.id.btnBack
					&& getContext().doAction(PEAction.KGetHasSelection) > 0) {
				showAdditionalButtons(m_btn_go, true);
			}
		} else if (id == BRUSH_COMPLEX_PARAMS_PANEL) {
			if (m_brush_complex_params != null) {
				m_brush_size[BS_CLONE_STAMP] = m_brush_complex_params.getBrushRadius();
				m_brush_feather = m_brush_complex_params.getBrushFeather();
				m_brush_flow = m_brush_complex_params.getBrushFlow();
			}

			saveCloneStampPreferences();

			m_brush_complex_params = null;

			// Undoes the hiding of the clone source done in showBrushComplexParams, but only while
			// the stamp tool is active.
			if (m_current_edit_tool == EEditTool.KCloneStampTool) {
				getContext().doAction(PEAction.KSetCloneStampSourceVisible, 1d);
			}
		} else if (id == THICKNESS_PARAMS_PANEL) {
			if (m_wires_thickness_params != null) {
				// The panel's value is used when it exists. Either way, the stored thickness is
				// saved and sent again.
				m_current_wire_thickness = m_wires_thickness_params.getThickness();
			}

			setIntPreferences(PREF_LINE_SIZE, m_current_wire_thickness);
			m_wires_thickness_params = null;
			performGLAction(PEAction.KSetWireThickness, m_current_wire_thickness);
		} else if (id == MIRRORING_PARAMS_PANEL) {
			if (m_clone_stamp_mirroring_params != null) {
				m_clone_stamp_mirroring = m_clone_stamp_mirroring_params.getMirroring();
			}

			m_clone_stamp_mirroring_params = null;
			setMirroring(m_clone_stamp_mirroring);
		} else if (id == SPOT_PARAMS_PANEL) {
			if (m_spot_params != null) {
				m_spot_size = m_spot_params.getBrushRadius();
			}

			setIntPreferences(PREF_SPOT_SIZE, m_spot_size);
			m_spot_params = null;
			performGLAction(PEAction.KSetTapSize, m_spot_size);
		} else if (id == SPOTS_HINTS_PANEL) {
            // A dismissed hint panel releases the orientation lock, stores false so that it is not
            // shown again, and shows the tooltip of its tool button.
            m_spots_hints = null;
            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_SPOTS_HINTS, false);
            showTooltip(m_btn_spots);
		} else if (id == MARK_LINE_HINTS_PANEL) {
            m_mark_line_hints = null;
            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_MARK_LINE_HINTS, false);
            showTooltip(m_btn_mark_line);
		} else if (id == MARK_SEGMENT_HINTS_PANEL) {
            m_mark_segment_hints = null;
            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            setHintsPreferences(PREF_SHOW_MARK_SEGMENT_HINTS, false);
            showTooltip(m_btn_mark_segment);
		} else if (id == REVERT_TO_ORIGINAL) {
			// RESULT_OK confirms the revert. The editor then returns to the main menu, the GL
			// thread restores history item 0, and the tool UI is reset as it is for Back.
			if (m_revert_to_original_dialog.getResult() == RevertToOriginalDialog.RESULT_OK) {
				switchMenu(1, false);
				getContext().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						HistoryManager.revertToHistoryItem(0);
					}
				});

				m_current_tool = -1;
				releaseBottomButtons();
				showAdditionalButtons(m_btn_go, false);
				switchPanels(m_menu_buttons, m_tools_buttons, false);
			}

			m_revert_to_original_dialog = null;
		}
	}

	@Override
	public void onRemoved(com.sydetro.photoeditor.ui.MenuPanel panel) {
	}

	@Override
	public void showTopPanel(Animation animation) {
		// Overloads for callers with a ready Animation. They change only visibility and never
		// margins, and hide uses GONE.
		m_top_panel.setVisibility(View.VISIBLE);

		if (animation != null) {
			m_top_panel.startAnimation(animation);
		}
	}

	@Override
	public void hideTopPanel(Animation animation) {
		m_top_panel.setVisibility(View.GONE);

		if (animation != null) {
			m_top_panel.startAnimation(animation);
		}
	}

	protected void runRetouch() {
		// Go is hidden and progress shown right away. On the editor side the selection is checked
		// again, and the retouch and its completion action run only if a selection exists.
		// Progress is hidden in both cases.
		showAdditionalButtons(m_btn_go, false);
		getContext().showProgress();

		performGLAction(new Runnable() {
			@Override
			public void run() {
				boolean has_selection = getContext().doAction(PEAction.KGetHasSelection) > 0;

				if (has_selection) {
					getContext().doAction(PEAction.KProcessRetouch);
					getContext().doAction(PEAction.KImageProcessingDone);
				}

				getContext().hideProgress();
			}
		});
	}

	@Override
	public void setUndoRedoEnabled(boolean undo, boolean redo) {
		// The selection is queried on the calling thread, and the UI changes are posted. With a
		// selection in object removal while the tool bar is visible, Go and the eraser come back.
		// Without one, both go away, and if the eraser was active in menu 3 the brush is selected
		// instead.
		if (getContext().doAction(PEAction.KGetHasSelection) > 0) {
			getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_current_tool == REMOVE_OBJECTS
							&& m_tools_buttons.getVisibility() == View.VISIBLE) {
						showAdditionalButtons(m_btn_go, true);
						m_skip_go = false;

						enableButton(m_btn_eraser);
					}
				}
			});
		} else {
			getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_current_tool == REMOVE_OBJECTS
							&& m_tools_buttons.getVisibility() == View.VISIBLE) {
						showAdditionalButtons(m_btn_go, false);

						disableButton(m_btn_eraser);

						if (m_current_edit_tool == EEditTool.KEraserTool
								&& getContext().getActiveMenu() == 3) {
							setEditTool(EEditTool.KBrushTool);
						}
					}
				}
			});
		}

		// Kept so that export closing and configuration changes can restore the buttons to these
		// flags.
		m_last_undo = undo;
		m_last_redo = redo;

		setViewEnabled(m_btn_undo, undo, DRAWABLE_LEFT);
		setViewEnabled(m_btn_redo, redo, DRAWABLE_RIGHT);
	}

	private void showAdditionalButtons(final View v, final boolean show) {
		// Animates only on a real change: showing while not visible, or hiding while visible.
		// Visibility is set when the fade starts, fill-after holds the end alpha, and the enabled
		// flag follows at once.
		Animation anim = getAnimation(show ? R.anim.fade_in : R.anim.fade_out);
		anim.setDuration(150);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (show) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//nothing to do
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//nothing to do
			}
		});

		if ((v.getVisibility() != View.VISIBLE && show)
				|| (v.getVisibility() == View.VISIBLE && !show)) {
			v.startAnimation(anim);
			v.setEnabled(show);
		}
	}

	/**
	 * Posted to the UI thread. Recording true keeps the button enabled when enableButtons restores
	 * a panel, and the icon tint is removed.
	 */
	protected void enableButton(final View button) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(true);
				m_button_state.put(button.getId(), true);
				ImageView icon = (ImageView) button.findViewById(R.id.icon);
				Drawable img = icon.getDrawable();
				img.setColorFilter(null);
			}
		});
	}

	/**
	 * Posted to the UI thread. Recording false keeps the button disabled when enableButtons
	 * restores a panel. The icon is tinted by multiplying with a fixed color.
	 */
	protected void disableButton(final View button) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(false);
				m_button_state.put(button.getId(), false);
				ImageView icon = (ImageView) button.findViewById(R.id.icon);
				Drawable img = icon.getDrawable();
				img.setColorFilter(Color.parseColor("#B7B2B0"), PorterDuff.Mode.MULTIPLY);
			}
		});
	}

	/**
	 * Queued through performGLAction, the same way as redo.
	 */
	public void undo() {
		performGLAction(new Runnable() {
			@Override
			public void run() {
				getContext().undo();
			}
		});
	}

	public void redo() {
		performGLAction(new Runnable() {
			@Override
			public void run() {
				getContext().redo();
			}
		});
	}

	@Override
	public void onImagePicked() {
		// Posted to the UI thread. It closes any tool with an instant bar jump, hides Go,
		// deselects the main buttons, resets every setting to defaults, and closes export if it is
		// open.
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_current_tool = -1;

				if (m_tools_buttons.getVisibility() == View.VISIBLE) {
					switchPanels(m_menu_buttons, m_tools_buttons, false, 0);
				}

				showAdditionalButtons(m_btn_go, false);
				releaseBottomButtons();
				resetToDefaults();

                if (m_panels_shown[EXPORT_PANEL]) {
                    m_panels[EXPORT_PANEL].hide();
                }

				SystemOperations.d("Test onImagePicked");
			}
		});
	}

	@Override
	public void onImageLoaded() {
		super.onImageLoaded();

		// Settings reset only when the activity reports a new image. The cast requires the context
		// to be a MainActivity.
		if (((MainActivity) getContext()).checkIsNewImageLoaded()) {
			resetToDefaults();
		}

		SystemOperations.d("Test onImageLoaded");
	}

	private void resetToDefaults() {
		// Sets every setting to its default and writes all seven preference keys. Because
		// m_spot_size is no longer -1, openMenu keeps these values instead of reloading them.
		m_brush_size[BS_RETOUCH] = BrushParams.KDefaultBrushSize;
		m_brush_size[BS_QUICK_RETOUCH] = BrushParams.KDefaultBrushSize;
		m_brush_size[BS_CLONE_STAMP] = BrushParams.KDefaultCSBrushSize;
		m_brush_feather = BrushParams.KDefaultFeather;
		m_brush_flow = BrushParams.KDefaultFlow;
		m_spot_size = BrushParams.KDefaultBrushSize;
		m_current_wire_thickness = 1;

		setIntPreferences(PREF_RETOUCH_BRUSH_SIZE, m_brush_size[BS_RETOUCH]);
		setIntPreferences(PREF_Q_RETOUCH_BRUSH_SIZE, m_brush_size[BS_QUICK_RETOUCH]);
		setIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, m_brush_size[BS_CLONE_STAMP]);
		setFloatPreferences(PREF_CLONE_STAMP_FEATHER, m_brush_feather);
		setFloatPreferences(PREF_CLONE_STAMP_FLOW, m_brush_flow);
		setIntPreferences(PREF_SPOT_SIZE, m_spot_size);
		setIntPreferences(PREF_LINE_SIZE, m_current_wire_thickness);

		SystemOperations.d("Test resetToDefaults");
	}

	@Override
	public boolean onBackPressedProcessed() {
		// Returns true only when export is open and gets hidden. False leaves the back press to
		// the caller.
		boolean processed = true;

		if (m_panels_shown[EXPORT_PANEL]) {
			m_panels[EXPORT_PANEL].hide();
		} else {
			processed = false;
		}

		return processed;
	}

	public void setZoomMargin(int margin) {
		// Does nothing while the zoom label is not built.
		if (m_zoom_info != null) {
			FrameLayout.LayoutParams params =
					(FrameLayout.LayoutParams) m_zoom_info.getLayoutParams();
			params.topMargin = margin;
			m_zoom_info.setLayoutParams(params);
		}
	}

	@Override
	public void showZoomValue(int zoom) {
		// The tooltip is hidden first. The label is built once, and its auto-hide timer starts
		// then. Each call writes the zoom as text (150 becomes "150%"), fades the top buttons out,
		// and refreshes the last action time, so the 900 ms count from the latest update.
		hideTooltip(null);

		if (m_zoom_info == null) {
			m_zoom_info = findMenuViewById(R.id.zoomContainer);
			((ViewGroup) m_zoom_info).addView(createView(R.layout.view_zoom_panel_quick));
			applyFont(m_zoom_info);

			// With Cyrillic fonts, the percentage text gets a -1 dp top margin.
			if (Fonts.isCyrillic()) {
				View percentage = m_zoom_info.findViewById(R.id.txtPercentage);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) percentage.getLayoutParams();
				params.topMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						-1,
						getContext().getResources().getDisplayMetrics());
			}

			m_zoom_info.findViewById(R.id.viewZoom).setVisibility(View.INVISIBLE);
			m_zoom_info.setTag(R.id.textViewTag, m_zoom_info.findViewById(R.id.txtPercentage));

			setZoomLastActionTime();
			hideZoomValueAfterDelay(KAutoHideToolTipTimeMs);


			// Cleared on a fresh build because a timer was just started there. The check further
			// down then starts no second timer.
			if (m_start_zoom_loop) {
				m_start_zoom_loop = false;
			}
		}

		TextView tv = (TextView) m_zoom_info.getTag(R.id.textViewTag);
		tv.setText(String.format("%d%%", zoom));
		tv.postInvalidate();

		hideView(m_top_panel_buttons, getAnimation(R.anim.fade_out, 200));
		showView(m_zoom_info.findViewById(R.id.viewZoom), getAnimation(R.anim.fade_in, 200));

		setZoomLastActionTime();

		// Set by a fade-out in hideZoomValue. A later update then starts a new timer, at most one
		// per fade.
		if (m_start_zoom_loop) {
			hideZoomValueAfterDelay(KAutoHideToolTipTimeMs);
			m_start_zoom_loop = false;
		}
	}

	@Override
	synchronized protected void hideZoomValue(final AnimationEndListener remove_view_listener) {
		if (m_zoom_info != null) {
			hideView(m_zoom_info.findViewById(R.id.viewZoom),
					getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
						@Override
						public void complete() {
							((ViewGroup) m_zoom_info).removeAllViews();
							m_zoom_info = null;
							SystemOperations.d("Test ToolsMenu hideZoomValue Complete !!!");
							if (remove_view_listener != null) {
								remove_view_listener.complete();
							}
						}
					}));

			showView(m_top_panel_buttons, getAnimation(R.anim.fade_in, 200));
			m_start_zoom_loop = true;
		} else if (remove_view_listener != null) {
			remove_view_listener.complete();
		}
	}

	@Override
	public void showToolProgress() {
		hideZoomValue(null);

		// m_zoom_info is still set here, because hideZoomValue clears it only when the fade ends.
		// The top buttons are therefore hidden at once instead of waiting.
		if (m_zoom_info != null) {
			m_top_panel_buttons.clearAnimation();
			m_top_panel_buttons.setVisibility(View.INVISIBLE);
		}

		hideTooltip(null);

		// The progress view is built once inside its container, starting invisible. The reset then
		// runs on every call.
		if (m_progress_view == null) {
			m_progress_view_wrapper = findMenuViewById(R.id.progressContainer);
			((ViewGroup) m_progress_view_wrapper).removeAllViews();
			((ViewGroup) m_progress_view_wrapper).addView(createView(R.layout.view_tool_progress_quick));
			applyFont(m_progress_view_wrapper);
			
			m_progress_view = (ProgressView) m_progress_view_wrapper.findViewById(R.id.viewToolProgress);
			m_progress_view.findViewById(R.id.viewToolProgress).setVisibility(View.INVISIBLE);
		}

		m_progress_view.reset();

		// While export is open, the top panel is brought in front and made visible with its
		// buttons hidden. The next lines then fade in only the progress view.
		if (m_panels_shown[EXPORT_PANEL]) {
			bringToFront(m_top_panel);
			m_top_panel.setVisibility(View.VISIBLE);
			m_top_panel_buttons.setVisibility(View.INVISIBLE);
		}
		
		hideView(m_top_panel_buttons, getAnimation(R.anim.fade_out, 200));
		showView(m_progress_view, getAnimation(R.anim.fade_in, 200));
	}

	@Override
	public void hideToolProgress() {
		// Nothing is removed yet. Progress is sped to its maximum, and only its onFinish posts the
		// removal. That fades the view out, drops its views and fields, sends the top panel back,
		// and brings an open export panel to the front again.
		if (m_progress_view != null) {
			final Runnable remove = new Runnable() {
				@Override
				public void run() {
					hideView(m_progress_view,
							getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
								@Override
								public void complete() {
									((ViewGroup) m_progress_view_wrapper).removeAllViews();
									m_progress_view_wrapper = null;
									m_progress_view = null;
									sendToBackground(m_top_panel);

									if (m_panels_shown[EXPORT_PANEL]) {
										bringToFront(m_panels[EXPORT_PANEL].getView());
									}
								}
							}));

					// After progress, the top buttons fade back in, except on devices other than
					// tablets while exporting. On those devices the top panel fades out so that the
					// export panel is not covered.
					if (!m_panels_shown[EXPORT_PANEL]) {
						showView(m_top_panel_buttons,
								getAnimation(R.anim.fade_in, 200));
					} else {
						if (Device.getType(getContext()) != Device.TABLET) {
							hideView(m_top_panel, getAnimation(R.anim.fade_out, 200));
						} else {
							showView(m_top_panel_buttons,
									getAnimation(R.anim.fade_in, 200));
						}
					}
				}
			};

			m_progress_view.setOnProgressListener(new ProgressView.OnProgressListener() {
				@Override public void onStart() {
				}
				@Override public void onFinish() {
					performUIAction(remove);
				}
			});
			m_progress_view.accelerateToMaxProgressValue();
		}
	}

	@Override
	public void notifyToolProgress(float progress) {
		// Ignored while no progress view exists.
		if (m_progress_view != null) {
			m_progress_view.setProgress(progress);
		}
	}
    
    private void showTooltip(View v) {
        // A title of 0 means no tooltip, for example for undo, or when no tool is open. The zoom
        // label is hidden first. The tooltip is built once with its timer, and each call refreshes
        // the last action time.
        int title = getTooltipResID(v);

        if (title != 0) {
			hideZoomValue(null);

			if (m_tooltip == null) {
				m_tooltip = findMenuViewById(R.id.tooltipContainer);
				((ViewGroup) m_tooltip).addView(createView(R.layout.view_tooltip_panel_quick));

				View child = m_tooltip.findViewById(R.id.viewTooltip);
				child.setVisibility(View.INVISIBLE);

				setTooltipLastActionTime();
				hideTooltipAfterDelay(KAutoHideToolTipTimeMs);

				if (m_start_tooltip_loop) {
					m_start_tooltip_loop = false;
				}
			}

            TextView tooltip = (TextView) m_tooltip.findViewById(R.id.txtToolTip);
            tooltip.setText(title);

            applyFont(m_tooltip);
            showView(m_tooltip.findViewById(R.id.viewTooltip), getAnimation(R.anim.fade_in, 200));

			setTooltipLastActionTime();
			if (m_start_tooltip_loop) {
				hideTooltipAfterDelay(KAutoHideToolTipTimeMs);
				m_start_tooltip_loop = false;
			}
        }
    }

	private void hideTooltip(final AnimationEndListener remove_view_listener) {
        // Fades the tooltip out and drops it when the fade ends, then completes the listener. It
        // sets the loop flag so that the next show restarts the timer. With no tooltip, the
        // listener completes right away.
        if (m_tooltip != null) {
			hideView(m_tooltip.findViewById(R.id.viewTooltip),
					getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
						@Override
						public void complete() {
							((ViewGroup) m_tooltip).removeAllViews();
							m_tooltip = null;

							if (remove_view_listener != null) {
								remove_view_listener.complete();
							}
						}
					}));

			m_start_tooltip_loop = true;
        } else if (remove_view_listener != null){
			remove_view_listener.complete();
		}
    }

	/**
	 * Stores wall-clock time as a Long tag. getTooltipLastActionTime reads it back and returns 0
	 * once the tooltip is gone.
	 */
	private void setTooltipLastActionTime() {
		if (m_tooltip != null) {
			Long time = System.currentTimeMillis();
			m_tooltip.setTag(R.id.lastModifiedTimeTag, time);
		}
	}

	synchronized private long getTooltipLastActionTime() {
		return (m_tooltip == null) ?
				0 : (Long) m_tooltip.getTag(R.id.lastModifiedTimeTag);
	}

	private void hideTooltipAfterDelay(final long delay_ms) {
		if (m_tooltip != null) {
			// Polls every delay_ms / 10, which is 90 ms for 900. Example: shown at t=0 and updated
			// at t=500, it keeps looping until some check after t=1400 and then posts hideTooltip.
			// An interrupt only prints its trace, and the loop goes on.
			Thread thread = new Thread() {
				public void run() {
					for (;;) {
						long time_to_sleep = delay_ms / 10;
						try {
							Thread.sleep(time_to_sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// When the tooltip is already gone 0 is returned, so dt is past the delay
						// and the loop ends.
						long last_time = getTooltipLastActionTime();
						long dt = System.currentTimeMillis() - last_time;

						if (dt > delay_ms) {
							break;
						}
					}

					performUIAction(new Runnable() {
						@Override
						public void run() {
							hideTooltip(null);
						}
					});
				}
			};

			thread.start();
		}
	}

	private int getTooltipResID(View v) {
        int title = 0;

        // For a button, this gives its title. Brush and stamp read "quick brush" only in the spot
        // tool when the tap tool is not active. With no view, it gives the open tool's name. Any
        // other case gives 0.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.btnBrush || id == R.id.btnStamp) {
                if (m_current_tool == REMOVE_SPOTS && m_current_edit_tool != EEditTool.KTapRetouchTool) {
                    title = R.string.ios_quick_brush_8142864;
                } else {
                    title = R.string.ios_brush_46a5555;
                }
            } else if (id == R.id.btnLasso) {
                title = R.string.ios_lasso_35b2211;
            } else if (id == R.id.btnEraser || id == R.id.btnCSEraser) {
                title = R.string.ios_eraser_e6de242;
            } else if (id == R.id.btnSpots) {
                title = R.string.ios_blemish_remover_c26aea1;
            } else if (id == R.id.btnMarkLine) {
                title = R.string.ios_line_remover_09dc614;
            } else if (id == R.id.btnMarkSegment) {
                title = R.string.ios_segment_remover_94f8424;
            } else if (id == R.id.btnCSMirroring) {
                title = R.string.ios_mirroring_8148b3d;
            } else if (id == R.id.btnThickness) {
                title = R.string.ios_line_thickness_3a2f874;
            } else if (id == R.id.btnSettings) {
                if (m_current_tool == REMOVE_SPOTS && m_current_edit_tool == EEditTool.KTapRetouchTool) {
                    title = R.string.ios_remover_settings_e6e6c39;
                } else if (m_current_tool == REMOVE_SPOTS && m_current_edit_tool != EEditTool.KTapRetouchTool) {
                    title = R.string.ios_brush_settings_74a7f53;
                } else {
                    title = R.string.ios_brush_eraser_settings_5bbe5c2;
                }
            }
        } else {
            if (m_current_tool == REMOVE_OBJECTS) {
                title = R.string.ios_object_removal_f99d149;
            } else if (m_current_tool == REMOVE_SPOTS) {
                title = R.string.ios_quick_repair_8ff1c65;
            } else if (m_current_tool == REMOVE_LINES) {
                title = R.string.ios_line_removal_0f257cb;
            } else if (m_current_tool == CLONE_STAMP) {
                title = R.string.ios_clone_stamp_5b0a14a;
            }
        }

        return title;
    }

	@Override
	synchronized public void onConfigurationGoingToChange(Configuration new_config) {
		super.onConfigurationGoingToChange(new_config);
		// Removes icon tints in the current tool row before the superclass has handled the new
		// configuration.
		resetColorFilters();
	}

	@Override
	synchronized public void onConfigurationChanged(Configuration new_config) {
		super.onConfigurationChanged(new_config);

		// The zoom label and tooltip references are dropped. If the active menu is neither 0 nor
		// 1, the bar jumps to the tool buttons without animation. Eraser and settings are disabled
		// again to match the selection and the lasso state.
		m_zoom_info = null;
		m_tooltip = null;

		if (getContext().getActiveMenu() != 1
				&& getContext().getActiveMenu() != 0) {
			switchPanels(m_menu_buttons, m_tools_buttons, true, 0);
		}

		m_top_panel_buttons.setVisibility(View.VISIBLE);

		if (!isPanelsVisible()) {
			hideMenu();
		}

		if (m_current_tool == REMOVE_OBJECTS &&
				getContext().getActiveMenu() == 3) {

			if (getContext().doAction(PEAction.KGetHasSelection) == 0) {
				disableButton(m_btn_eraser);
			}

			if (m_btn_lasso.isSelected()) {
				disableButton(m_btn_settings);
			}
		}

		// Undo and redo are restored from the stored flags, and any progress view is hidden and
		// dropped.
		setViewEnabled(m_btn_undo, m_last_undo, DRAWABLE_LEFT);
		setViewEnabled(m_btn_redo, m_last_redo, DRAWABLE_RIGHT);

		if (m_progress_view != null) {
			m_progress_view.setVisibility(View.INVISIBLE);
			m_progress_view = null;
		}
	}


	@Override
	public void onStartDrawing() {
		super.onStartDrawing();
		
		// On the UI thread, every settings panel closes, Go hides, and child clicks in both panels
		// are blocked until onFinishDrawing unblocks them. Both blockers must be
		// ChildClicksBlocker views.
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_spot_params != null) {
					m_spot_params.hide();
				}
				
				if (m_brush_params != null) {
					m_brush_params.hide();
				}
				
				if (m_brush_complex_params != null) {
					m_brush_complex_params.hide();
				}
				
				if (m_btn_go.getVisibility() == View.VISIBLE) {
					showAdditionalButtons(m_btn_go, false);
				}
				
				((ChildClicksBlocker) m_top_panel_blocker).blockAllChildClicks();
				((ChildClicksBlocker) m_bottom_panel_blocker).blockAllChildClicks();
			}
		});
	}

	@Override
	public void onFinishDrawing() {
		super.onFinishDrawing();
		
		performUIAction(new Runnable() {
			@Override
			public void run() {
				((ChildClicksBlocker) m_top_panel_blocker).unblockAllChildClicks();
				((ChildClicksBlocker) m_bottom_panel_blocker).unblockAllChildClicks();
			}
		});
	}

	private boolean getHintsPreferences(String key){
		// Hint flags default to true, so a hint shows until it has been dismissed once.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		return sharedPref.getBoolean(key, true);
	}
	
	private void setHintsPreferences(String key, boolean value){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// commit() writes synchronously, and its result is ignored. The int and float setters
		// below do the same.
		sharedPref.edit().putBoolean(key, value).commit();
	}
	
	private int getIntPreferences(String key, int default_value){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		return sharedPref.getInt(key, default_value);
	}

	private void setFloatPreferences(String key, float value){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		sharedPref.edit().putFloat(key, value).commit();
	}

	private float getFloatPreferences(String key, float default_value){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		return sharedPref.getFloat(key, default_value);
	}

	private void setIntPreferences(String key, int value){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		sharedPref.edit().putInt(key, value).commit();
	}
	
	/**
	 * Saves the clone-stamp size, feather and flow together. It is called both on each change in
	 * the panel and when the panel hides.
	 */
	private void saveCloneStampPreferences(){
		setIntPreferences(PREF_CLONE_STAMP_BRUSH_SIZE, m_brush_size[BS_CLONE_STAMP]);
		setFloatPreferences(PREF_CLONE_STAMP_FEATHER, m_brush_feather);
		setFloatPreferences(PREF_CLONE_STAMP_FLOW, m_brush_flow);
	}

	@Override
	public double doAction(double default_result, int action, double param1, double param2) {
		// KUnfocusAllGLButtons is caught here and shows tool progress at 50% on the UI thread.
		// KSetCloneStampMode is dropped. Both return 0 without calling the superclass, and every
		// other action goes to the superclass.
		double result = 0;

		if (action == PEAction.KUnfocusAllGLButtons.getId()) {
			performUIAction(new Runnable() {
				@Override
				public void run() {
					showToolProgress();
					notifyToolProgress(0.5f);
				}
			});
		} else if (action == PEAction.KSetCloneStampMode.getId()) {
			//ignored
		} else {
			result = super.doAction(default_result, action, param1, param2);
		}

		return result;
	}

	private void applyFont(View v) {
		// Non-Cyrillic text uses one bundled font in lowercase, and Cyrillic text uses another in
		// uppercase. The choice covers the whole view tree under v.
		if (!Fonts.isCyrillic()) {
			Fonts.applyFontToViewHierarchy(v,
					Fonts.get(getContext(), "fonts/Baron-Neue.otf"),
					Fonts.TO_LOWERCASE);
		} else {
			Fonts.applyFontToViewHierarchy(v,
					Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"),
					Fonts.TO_UPPERCASE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only undo consumes a long press. Any other view returns false so that normal handling
		// goes on.
		boolean consumed;

		if (v.getId() == R.id.btnUndo) {
			showRevertToOriginalPanel();
			consumed  = true;
		} else {
			consumed  = false;
		}

		return consumed ;
	}

	protected void showRevertToOriginalPanel() {
		// The dialog is reused until onStartHiding reads its result and clears it, so the next
		// long press builds a new one.
		if (m_revert_to_original_dialog == null) {
			m_revert_to_original_dialog = new RevertToOriginalDialog(this);
		}

		m_revert_to_original_dialog.show();
	}
}
