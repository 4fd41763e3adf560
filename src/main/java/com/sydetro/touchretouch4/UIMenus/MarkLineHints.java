package com.sydetro.touchretouch4.UIMenus;

/**
 * Hints for the line remover. ToolsMenu only gives it its slot and, when it hides, marks
 * the hints as seen.
 */
public abstract class MarkLineHints extends MenuPanel {
	/**
	 * This class adds nothing over MenuPanel, and being abstract it is only created through a
	 * subclass.
	 */
	public MarkLineHints(UIMenu tool_menu) {
		super(tool_menu);
	}
}
