/*
 * Rebuilds the removal tool's menu state from the editing engine. refreshButtonsValue reads the
 * current tool, mode, sizes and selection inside a GL action and picks one of three category
 * buttons from them. It packs those values into a Bundle under the STATE_ keys, then clicks that
 * button on the main menu through a UI action.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.ViewGroup;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.touchretouch4.R;

public class RemovalToolMenu extends RedirectUIMenu {

    public static final String STATE_EDIT_TOOL = "state_edit_tool";
    public static final String STATE_BRUSH_SIZE = "state_brush_size";
    public static final String STATE_WIRE_THICKNESS = "state_wire_thickness";
    public static final String STATE_RETOUCH_MODE = "state_retouch_mode";
    public static final String STATE_HAS_SELECTION = "state_has_selection";

    public RemovalToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup root, Bundle params) {
        super(context, root, params);
    }

    public RemovalToolMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity context, ViewGroup root, int layout) {
        super(context, root, layout);
    }

    public RemovalToolMenu(final com.sydetro.photoeditor.ui.PhotoEditorActivity activity, final ViewGroup root) {
        // Uses the empty layout because all visible controls belong to the main menu.
        super(activity, root, R.layout.empty_layout);
    }

    @Override
    protected void refreshButtonsValue() {
        performGLAction(
                new Runnable() {
                    @Override
                    public void run() {
                        // The engine returns doubles, which are cast to int, so any fractional
                        // part is dropped.
                        final int edit_tool = (int) getContext().doAction(PEAction.KGetEditTool),
                                retouch_mode = (int) getContext().doAction(PEAction.KGetRetouchMode),
                                brush_size = (int) getContext().doAction(PEAction.KGetBrushSize),
                                wire_thickness = (int) getContext().doAction(PEAction.KGetWireThickness);
                        // Any positive result counts as having a selection.
                        final boolean has_selection = getContext().doAction(PEAction.KGetHasSelection) > 0;

                        SystemOperations.d("Restored edit tool = " + edit_tool);
                        SystemOperations.d("Restored retouch mode = " + retouch_mode);

                        // pick the category button that matches the restored tool state
                        final int category;
                        // Edit tools 19, 20 and 21 choose Lines whatever the mode. Otherwise,
                        // retouch mode 0 or 1 chooses Objects unless the edit tool is 18. For
                        // example, edit tool 18 with mode 0 falls through to QuickFix.
                        if (edit_tool == 21 || edit_tool == 20 || edit_tool == 19) {
                            SystemOperations.d("_CATEGORY_ Lines");
                            category = R.id.btnLines;
                        } else if ((retouch_mode == 1 || retouch_mode == 0) && edit_tool != 18) {
                            SystemOperations.d("_CATEGORY_ Objects");
                            category = R.id.btnObjects;
                        } else {
                            SystemOperations.d("_CATEGORY_ QuickFix");
                            category = R.id.btnQuickEraser;
                        }

                        final Bundle state = new Bundle();
                        state.putInt(STATE_BRUSH_SIZE, brush_size);
                        state.putInt(STATE_WIRE_THICKNESS, wire_thickness);
                        state.putInt(STATE_EDIT_TOOL, edit_tool);
                        state.putInt(STATE_RETOUCH_MODE, retouch_mode);
                        state.putBoolean(STATE_HAS_SELECTION, has_selection);

                        // The values are read on the GL side, but the click has to run as a UI
                        // action. Both the category and the state are final so the inner Runnable
                        // can capture them.
                        performUIAction(new Runnable() {
                            @Override
                            public void run() {
                                clickViewWithId(category, state);
                            }
                        });
                    }
                }
        );
    }

}
