/*
 * Clone-stamp tool menu that restores its button state from the editor. refreshButtonsValue reads
 * the edit tool, mirror mode, brush size, feather (brush smoothness) and flow (brush opacity) on
 * the GL side. It packs them into a Bundle under the STATE_ keys and then, on the UI side, clicks
 * btnCloneStamp with that bundle.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.ViewGroup;

import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.PhotoEditorActivity;
import com.sydetro.touchretouch4.R;

public class CloneStampToolMenu extends RedirectUIMenu {

    public final static int MODE_CLASSIC = 0;
    public final static int MODE_TEXTURED = 1;

    public final static String STATE_EDIT_TOOL = "state_edit_tool";
    public final static String STATE_BRUSH_SIZE = "state_brush_size";
    public final static String STATE_BRUSH_FEATHER = "state_brush_feather";
    public final static String STATE_BRUSH_FLOW = "state_brush_flow";

    public final static String STATE_MIRROR_MODE = "state_mirror_mode";

    /**
     * Named mirror values; the mirror mode read in refreshButtonsValue is stored as a plain int
     * under STATE_MIRROR_MODE.
     */
    public final static int MIRRORING_NO = 0;
    public final static int MIRRORING_HORIZONTAL = 1;
    public final static int MIRRORING_VERTICAL = 2;
    public final static int MIRRORING_DIAGONAL = 3;

    public CloneStampToolMenu(PhotoEditorActivity parent_activity, ViewGroup top_panel, Bundle state) {
        super(parent_activity, top_panel, state);
    }

    public CloneStampToolMenu(PhotoEditorActivity parent_activity, ViewGroup top_panel, int layout) {
        super(parent_activity, top_panel, layout);
    }

    public CloneStampToolMenu(PhotoEditorActivity parent_activity, ViewGroup top_panel) {
        // Falls back to an empty layout when no layout is given.
        this(parent_activity, top_panel, R.layout.empty_layout);
    }

    @Override
    protected void refreshButtonsValue() {
        // The bundle is shared by both runnables: it is filled on the GL side before the UI
        // runnable is posted, so the click sees every value.
        final Bundle state = new Bundle();
        performGLAction(new Runnable() {
            @Override
            public void run() {
                // doAction results are cast to int or float to match the putInt or putFloat below,
                // and readers must use the same getter type for each key.
                int edit_tool = (int) getContext().doAction(PEAction.KGetEditTool);
                int mirroring = (int) getContext().doAction(PEAction.KGetCloneStampMirror);
                int br_size = (int) getContext().doAction(PEAction.KGetBrushSize);
                float br_feather = (float) getContext().doAction(PEAction.KGetBrushSmoothness);
                float br_flow = (float) getContext().doAction(PEAction.KGetBrushOpacity);

                state.putInt(STATE_EDIT_TOOL, edit_tool);
                state.putInt(STATE_MIRROR_MODE, mirroring);
                state.putInt(STATE_BRUSH_SIZE, br_size);
                state.putFloat(STATE_BRUSH_FEATHER, br_feather);
                state.putFloat(STATE_BRUSH_FLOW, br_flow);

                performUIAction(new Runnable() {
                    @Override
                    public void run() {
                        clickViewWithId(R.id.btnCloneStamp, state);
                    }
                });
            }
        });
    }
}
