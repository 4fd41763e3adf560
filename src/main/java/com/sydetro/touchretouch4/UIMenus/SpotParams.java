package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;

import com.sydetro.photoeditor.enums.PEAction;

/**
 * Spot tool brush panel; the brush radius is sent as the tap size, not as a brush size.
 */
public class SpotParams extends BrushSimpleParams {
	public SpotParams(UIMenu tool_menu, Bundle params) {
		super(tool_menu, params);
	}

	@Override
	protected void init(final Bundle params) {
		super.init(params);
	}
	
	@Override
	protected void applyBrushParams() {
		m_tool_menu.performGLAction(PEAction.KSetTapSize, getBrushRadius());
	}
	
	/**
	 * The radius travels in the Bundle under KEY_RADIUS so the base class can read it in init.
	 */
	public static SpotParams create(UIMenu tool_menu, float radius) {
		Bundle bundle = new Bundle();
		bundle.putFloat(KEY_RADIUS, radius);
		return new SpotParams(tool_menu, bundle);
	}
}
