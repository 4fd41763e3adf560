/*
 * Acts as a tool menu with no interface of its own. Its init, hideExtraPanels and onClick do
 * nothing. Progress, zoom, drawing and doAction calls are passed to the activity's main tool menu.
 * clickViewWithId fakes a click on the main menu and carries its parameters in the view's tag.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.ui.AnimationEndListener;

public abstract class RedirectUIMenu extends UIMenu {

    public RedirectUIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, Bundle params) {
        super(activity, root, params);
    }

    public RedirectUIMenu(com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, int layout) {
        super(activity, root, layout);
    }

    @Override
    public int getMenuEnum() {
        return 0;
    }

    @Override
    protected void init(Context context, ViewGroup root) {
        // empty
    }

    @Override
    protected void hideExtraPanels(AnimationEndListener listener, View... skip) {
        // empty
    }

    @Override
    public void onClick(View v) {
        // empty
    }

    private MainToolMenu mainMenu() {
        // Every method that forwards through this needs a main tool menu attached; if none is,
        // getMainToolMenu() returns null and the call throws.
        return getContext().getMainToolMenu();
    }

    @Override
    public void showZoomValue(int zoom) {
        mainMenu().showZoomValue(zoom);
    }

    @Override
    public void showToolProgress() {
        mainMenu().showToolProgress();
    }

    @Override
    public void hideToolProgress() {
        mainMenu().hideToolProgress();
    }

    @Override
    public void notifyToolProgress(float progress) {
        mainMenu().notifyToolProgress(progress);
    }

    @Override
    public void onStartDrawing() {
        mainMenu().onStartDrawing();
    }

    @Override
    public void onFinishDrawing() {
        mainMenu().onFinishDrawing();
    }

    @Override
    public double doAction(double default_result, int action, double param1, double param2) {
        return mainMenu().doAction(default_result, action, param1, param2);
    }

    protected void clickViewWithId(int id) {
        clickViewWithId(id, null);
    }

    protected void clickViewWithId(int id, Bundle params) {
        // The view is looked up in the whole activity, and an id that is not found makes the call
        // do nothing.
        View v = getContext().findViewById(id);
        if (v != null) {
            // The Bundle travels in the view's tag and replaces any earlier tag; a null Bundle
            // clears it.
            v.setTag(params);
            getContext().getMainToolMenu().onClick(v);
        }
    }

}
