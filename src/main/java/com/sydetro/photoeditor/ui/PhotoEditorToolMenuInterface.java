package com.sydetro.photoeditor.ui;

import android.content.res.Configuration;
import android.view.View;

import com.sydetro.photoeditor.enums.PEAction;

/**
 * What the editor activities ask of a menu: its state, the progress, the zoom, the history
 * buttons, the drawing and the actions of the image library.
 */
public abstract class PhotoEditorToolMenuInterface
{
    public abstract PhotoEditorActivity getContext();

    public abstract boolean restoreMenuState();

    protected abstract boolean isStateSavingEnabled();

    public abstract void onActiveMenuChanging(int current_menu, int new_menu);

    public abstract void onActiveMenuChanged(int current_menu);

    public abstract void onConfigurationGoingToChange(Configuration new_config);

    public abstract void onConfigurationChanged(Configuration new_config);

    public abstract void onStartShowingView(UIMenu owner, View v);

    public abstract void onStartHidingView(UIMenu owner, View v);

    public abstract void showToolProgress();

    public abstract void notifyToolProgress(float progress);

    public abstract void hideToolProgress();

    public abstract void showZoomValue(int zoom);

    public abstract double doAction(double default_result, int action, double param1, double param2);

    public abstract void setUndoRedoEnabled(boolean undo, boolean redo);

    public abstract void onStartDrawing();

    public abstract void onFinishDrawing();

    /**
     * Sets a brush parameter in the image library: 0 radius, 1 feather, 2 flow. Call on the GL
     * thread.
     */
    public void setBrushParam(int param, float value)
    {
        PhotoEditorActivity c = getContext();
        if (param == 0)
            c.doAction(PEAction.KSetBrushSize, value);
        else if (param == 1)
            c.doAction(PEAction.KSetBrushSmoothness, value, c.doAction(PEAction.KGetBrushOpacity));
        else if (param == 2)
            c.doAction(PEAction.KSetBrushSmoothness, c.doAction(PEAction.KGetBrushSmoothness), value);
    }
}
