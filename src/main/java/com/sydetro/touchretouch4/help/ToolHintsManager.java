package com.sydetro.touchretouch4.help;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps the tool hints on screen, so Back can hide them all before anything else.
 */
public class ToolHintsManager
{
	private static final ArrayList<View> m_hints = new ArrayList<>();

	public static void showHint(View hint)
	{
		hint.setVisibility(View.VISIBLE);
		if (!m_hints.contains(hint))
			m_hints.add(hint);
	}

	public static boolean areHintsVisible()
	{
		for (View hint : m_hints)
			if (hint.getVisibility() == View.VISIBLE)
				return true;
		return false;
	}

	public static void hideAllHints()
	{
		for (View hint : m_hints)
			hint.setVisibility(View.GONE);
		m_hints.clear();
	}
}
