package com.sydetro.photoeditor.ui;

import com.sydetro.photoeditor.enums.PEAction;

/**
 * The base of the editor's menus: the brush parameters they set in the image library.
 */
public abstract class PhotoEditorToolMenuInterface
{
    public abstract PhotoEditorActivity getContext();

    /**
     * Sets a brush parameter in the image library: 0 radius, 1 feather, 2 flow. Call on the GL
     * thread.
     */
    public void setBrushParam(int param, float value)
    {
        PhotoEditorActivity c = getContext();
        // KSetBrushSmoothness sets two values at once, so each branch reads the other one back and
        // only the named one changes. Any other param does nothing.
        if (param == 0)
            c.doAction(PEAction.KSetBrushSize, value);
        else if (param == 1)
            c.doAction(PEAction.KSetBrushSmoothness, value, c.doAction(PEAction.KGetBrushOpacity));
        else if (param == 2)
            c.doAction(PEAction.KSetBrushSmoothness, c.doAction(PEAction.KGetBrushSmoothness), value);
    }
}
