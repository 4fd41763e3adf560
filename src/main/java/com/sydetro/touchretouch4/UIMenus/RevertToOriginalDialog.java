/*
 * Shows a confirmation panel with apply and cancel buttons that fades in and out over DURATION ms
 * and records which choice closed it. Apply stores RESULT_OK, while cancel or a tap on the
 * surrounding root stores RESULT_CANCELED. Each of these paths calls hide, which fades the view
 * out and removes the panel when the animation completes. The caller reads the choice with
 * getResult; before any click it returns the field default 0, which equals RESULT_CANCELED.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

public class RevertToOriginalDialog extends MenuPanel implements View.OnClickListener {
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK = 1;
	public static final int DURATION = 200;
	
	private int m_result;
	
	public RevertToOriginalDialog(UIMenu tool_menu) {
		super(tool_menu);
	}
	
	public RevertToOriginalDialog(UIMenu tool_menu, Bundle params) {
		super(tool_menu, params);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_revert_to_original;
	}
	
	@Override
	protected void init(Bundle params) {
		setOnClickListener(R.id.groupParamsRoot, this);
		setOnClickListener(R.id.btnApply, this);
		setOnClickListener(R.id.btnCancel, this);
		// The width is fixed here in init, so the dialog box is sized before it is first laid out.
		setPanelWidth(findViewById(R.id.revertDialog));
	}
	
	@Override
	protected void onInitComplete(boolean config_changed) {
		super.onInitComplete(config_changed);
		// Non-Cyrillic text gets a display font in bold; Cyrillic text falls back to Roboto
		// Regular in italic.
		if (!Fonts.isCyrillic()) {
			Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Typeface.BOLD);
		} else {
			Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
		}
	}

	@Override
	public void show() {
		showView(m_view, getAnimation(UIMenu.KAnimFadeIn, DURATION));
	}
	
	@Override
	public void hide() {
		// Only a visible panel starts a fade-out; once the view is INVISIBLE, further hide calls
		// do nothing, so remove is scheduled once.
		if (m_view.getVisibility() == View.VISIBLE) {
			onStartHiding();
			hideView(m_view, getAnimation(UIMenu.KAnimFadeOut, DURATION, new AnimationEndListener() {
				@Override
				public void complete() {
					remove();
				}
			}));
			m_view.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btnApply) {
			m_result = RESULT_OK; 
			hide();
		} else if (id == R.id.btnCancel) {
			m_result = RESULT_CANCELED;
			hide();
		} else if (id == R.id.groupParamsRoot) {
			m_result = RESULT_CANCELED;
			hide();
		}
	}
	
	// Dialog width is a fraction of the shorter screen side (smaller on tablets)
	protected void setPanelWidth(final View v) {
		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Example: a 1080x1920 phone gives min 1080 and a width of 864; a 1600x2560 tablet gives
		// min 1600 and a width of 960.
		int minSize = (metrics.widthPixels < metrics.heightPixels)?metrics.widthPixels:metrics.heightPixels;
		if (Device.getType(getContext()) == Device.TABLET) {
			minSize = (int)(0.6*minSize);
		} else {
			minSize = (int)(0.8*minSize);
		}
		final ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = minSize; 
	}
	
	public int getResult() {
		return m_result;
	}
}
