package com.sydetro.touchretouch4.UIMenus;

/**
 * Hints for the blemish remover. ToolsMenu only gives it its slot and, when it hides, marks
 * the hints as seen.
 */
public abstract class SpotsHints extends MenuPanel {
	/**
	 * This class adds nothing over MenuPanel, and being abstract it is only created through a
	 * subclass.
	 */
	public SpotsHints(UIMenu tool_menu) {
		super(tool_menu);
	}
}
