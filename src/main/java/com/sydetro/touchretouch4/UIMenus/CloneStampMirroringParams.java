package com.sydetro.touchretouch4.UIMenus;

import android.os.Bundle;
import android.view.View;

import com.sydetro.touchretouch4.R;

/**
 * Clone stamp mirroring choice: none, horizontal, vertical or diagonal. A tap picks one and closes
 * the panel; the tool menu reads getMirroring when it hides.
 */
public class CloneStampMirroringParams extends MenuPanel implements View.OnClickListener {
	// Indexed by the CloneStampToolMenu.MIRRORING_* values
	private static final int[] BUTTONS = {R.id.btnMirroringNo, R.id.btnMirroringHorizontal,
			R.id.btnMirroringVertical, R.id.btnMirroringDiagonal};

	private int m_mirroring;

	public CloneStampMirroringParams(UIMenu tool_menu) {
		super(tool_menu);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_clone_stamp_mirroring_params_quick;
	}

	@Override
	protected void init(Bundle params) {
		for (int id : BUTTONS) {
			setOnClickListener(id, this);
		}
	}

	public void show(int mirroring) {
		select(mirroring);
		showView(m_view, getAnimation(UIMenu.KAnimFadeIn));
	}

	/**
	 * A value outside 0..3 is still stored, but no button is selected.
	 */
	private void select(int mirroring) {
		m_mirroring = mirroring;

		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setSelected(i == mirroring);
		}
	}

	@Override
	public void onClick(View v) {
		// The selection is made before hide, so the tool menu reads the new value when the panel
		// hides.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				select(i);
				hide();
			}
		}
	}

	public int getMirroring() {
		return m_mirroring;
	}
}
