package com.sydetro.photoeditor;

import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * Picks the state class that can save and restore the given view.
 */
public interface IViewStateFactory {
    ViewState createViewState(View view);
}
