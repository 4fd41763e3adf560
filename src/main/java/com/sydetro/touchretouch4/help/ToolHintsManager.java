package com.sydetro.touchretouch4.help;

/**
 * The tool hints on screen, which Back hides before anything else. No hint is shown yet.
 */
public class ToolHintsManager
{
	public static boolean areHintsVisible()
	{
		// Always false, so Back never stops here, and hideAllHints has nothing to hide.
		return false;
	}

	public static void hideAllHints()
	{
	}
}
