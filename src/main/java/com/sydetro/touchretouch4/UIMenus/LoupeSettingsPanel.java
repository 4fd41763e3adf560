package com.sydetro.touchretouch4.UIMenus;

/**
 * Loupe settings panel. ToolsMenu only gives it its slot; showLoupeSettingsPanel opens nothing yet.
 */
public abstract class LoupeSettingsPanel extends MenuPanel {
	/**
	 * This class adds nothing over MenuPanel, and being abstract it is only created through a
	 * subclass.
	 */
	public LoupeSettingsPanel(UIMenu tool_menu) {
		super(tool_menu);
	}
}
