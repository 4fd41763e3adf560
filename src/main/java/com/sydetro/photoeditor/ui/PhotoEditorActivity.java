package com.sydetro.photoeditor.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.CloneStampToolMenu;
import com.sydetro.touchretouch4.UIMenus.RemovalToolMenu;
import com.sydetro.touchretouch4.UIMenus.ToolsMenu;

/**
 * The editor with its menus: the main tool menu (1) stays while one tool menu at a time (3 removal,
 * 4 clone stamp) comes and goes over it.
 */
public abstract class PhotoEditorActivity extends com.sydetro.photoeditor.PhotoEditorActivity
{
	/**
	 * 1 is the main tool menu, 3 removal and 4 clone stamp. Any other value leaves no tool menu
	 * and keeps the main one.
	 */
	private int m_active_menu;
	private UIMenu m_main_menu;
	private UIMenu m_tool_menu;
	/**
	 * These are the last flags seen, replayed to the menus after each switch.
	 */
	private boolean m_can_undo, m_can_redo;

	protected abstract void attachMenu(UIMenu menu);

	protected abstract void detachMenu(UIMenu menu);

	protected abstract ViewGroup getMainToolMenuRoot();

	protected abstract ViewGroup getToolMenuRoot();

	public int getActiveMenu()
	{
		return m_active_menu;
	}

	public void switchMenu(int menu, boolean apply_changes)
	{
		switchMenu(menu, apply_changes, null);
	}

	/**
	 * Makes menu the active one. The tool menu that was active is destroyed; with apply_changes
	 * its changes are applied first. params, when given, go to the new tool menu.
	 */
	public void switchMenu(int menu, boolean apply_changes, Bundle params)
	{
		final int current_menu = m_active_menu;
		// This is called before anything changes, so the old menu is still in place.
		onActiveMenuChanging(current_menu, menu);

		// The changes are applied in the library on the GL thread. With no tool menu open there is
		// nothing to apply.
		if (apply_changes && m_tool_menu != null)
			runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					doAction(PEAction.KApplyChanges);
				}
			});
		if (m_tool_menu != null)
		{
			m_tool_menu.destroy();
			m_tool_menu = null;
		}

		m_active_menu = menu;
		// The main menu is fetched again on every switch to 1, and no tool menu stays open.
		if (menu == 1)
		{
			m_main_menu = ToolsMenu.getToolsMenu((com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity) this, getMainToolMenuRoot());
			// no edit tool outside the tool menus: touches don't draw
			runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					doAction(PEAction.KSetEditTool, EEditTool.KMoveTool, 0);
				}
			});
		} else if (menu == 3 || menu == 4)
		{
			// The caller's bundle is changed in place, and a layout id already in it is kept.
			if (params != null && !params.containsKey(UIMenu.KLayoutIdKey))
				params.putInt(UIMenu.KLayoutIdKey, R.layout.empty_layout);
			if (menu == 3)
				m_tool_menu = params == null ? new RemovalToolMenu(this, getToolMenuRoot()) : new RemovalToolMenu(this, getToolMenuRoot(), params);
			else
				m_tool_menu = params == null ? new CloneStampToolMenu(this, getToolMenuRoot()) : new CloneStampToolMenu(this, getToolMenuRoot(), params);
		}

		// the menus are attached on the UI thread: tell them after that
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// This reads the field when it runs, so if another switch happened meanwhile, the
				// newer menu is reported.
				onActiveMenuChanged(m_active_menu);
				// the new menus learn the history's state
				setUndoRedoEnabled(m_can_undo, m_can_redo);
			}
		});
	}

	public abstract void onActiveMenuChanging(int current_menu, int new_menu);

	public abstract void onActiveMenuChanged(int current_menu);

	public void onStartShowingView(UIMenu owner, View v)
	{
		setNeedsRedraw(true);
	}

	public void onStartHidingView(UIMenu owner, View v)
	{
		setNeedsRedraw(true);
	}

	@Override
	protected void setUndoRedoEnabled(boolean undo, boolean redo)
	{
		m_can_undo = undo;
		m_can_redo = redo;
		super.setUndoRedoEnabled(undo, redo);
	}

	/**
	 * Actions from the library go on to the active tool menu, or the main tool menu. A restored
	 * session chooses the active menu: the main tool menu, and the tool menu that was open.
	 */
	@Override
	protected double onAction(double result, int action_code, double param1, double param2)
	{
		// This action is consumed here: neither super nor any menu sees it.
		if (action_code == PEAction.KChooseActiveMenu.getId())
		{
			m_main_menu = ToolsMenu.getToolsMenu((com.sydetro.touchretouch4.UIMenus.PhotoEditorActivity) this, getMainToolMenuRoot());
			// A restore has nothing to apply, so no changes are applied.
			switchMenu((int) param1, false);
			return result;
		}
		result = super.onAction(result, action_code, param1, param2);
		// An open tool menu takes the action instead of the main menu, and its return value
		// becomes the result.
		UIMenu menu = m_tool_menu != null ? m_tool_menu : m_main_menu;
		return menu == null ? result : menu.doAction(result, action_code, param1, param2);
	}

	@Override
	protected void onDestroy()
	{
		// the menus go with the activity
		if (m_tool_menu != null)
			m_tool_menu.destroy();
		if (m_main_menu != null)
			m_main_menu.destroy();
		super.onDestroy();
	}
}
