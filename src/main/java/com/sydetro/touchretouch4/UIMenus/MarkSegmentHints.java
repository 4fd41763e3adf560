package com.sydetro.touchretouch4.UIMenus;

/**
 * Hints for the segment remover. ToolsMenu only gives it its slot and, when it hides, marks
 * the hints as seen.
 */
public abstract class MarkSegmentHints extends MenuPanel {
	/**
	 * This class only passes the tool menu on to MenuPanel, and it can only be created through a
	 * subclass.
	 */
	public MarkSegmentHints(UIMenu tool_menu) {
		super(tool_menu);
	}
}
