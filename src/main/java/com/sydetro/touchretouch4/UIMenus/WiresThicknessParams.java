/*
 * Shows three thickness buttons and reads which one is selected. init stores the button views in
 * ToolsMenu fields and gives their clicks to that menu. show marks the button matching a
 * thickness, and getThickness maps the selected button back through THICKNESS.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;

import com.sydetro.touchretouch4.R;

/**
 * Line thickness panel: thin (1), medium (2) and thick (4). Its buttons click into the tool menu,
 * whose setThickness sends the value and selects them.
 */
public class WiresThicknessParams extends MenuPanel {
	private static final int[] BUTTONS = {R.id.btnThicknessThin, R.id.btnThicknessMedium, R.id.btnThicknessThick};
	/**
	 * Parallel to BUTTONS: entry i is the thickness of button i.
	 */
	private static final int[] THICKNESS = {1, 2, 4};

	public WiresThicknessParams(ToolsMenu tool_menu) {
		super(tool_menu);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_wires_thickness_params_quick;
	}

	@Override
	protected void init(Bundle params) {
		ToolsMenu menu = (ToolsMenu) m_tool_menu;
		// The panel keeps no click handling of its own; the cast needs the ToolsMenu given to the
		// constructor.
		menu.m_btn_thickness_thin = setOnClickListener(R.id.btnThicknessThin, menu);
		menu.m_btn_thickness_medium = setOnClickListener(R.id.btnThicknessMedium, menu);
		menu.m_btn_thickness_thick = setOnClickListener(R.id.btnThicknessThick, menu);
	}

	public void show(int thickness) {
		for (int i = 0; i < BUTTONS.length; i++) {
			// A thickness other than 1, 2 or 4 leaves every button unselected.
			findViewById(BUTTONS[i]).setSelected(THICKNESS[i] == thickness);
		}

		showView(m_view, getAnimation(UIMenu.KAnimFadeIn));
	}

	public int getThickness() {
		// Gives 1 when no button is selected; if several are, the last one in BUTTONS wins.
		int thickness = 1;

		for (int i = 0; i < BUTTONS.length; i++) {
			if (findViewById(BUTTONS[i]).isSelected()) {
				thickness = THICKNESS[i];
			}
		}

		return thickness;
	}
}
