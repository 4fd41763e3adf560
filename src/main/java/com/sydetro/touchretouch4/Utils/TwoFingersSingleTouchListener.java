package com.sydetro.touchretouch4.Utils;

import android.view.MotionEvent;
import android.view.View;

import com.sydetro.touchretouch4.TouchRetouch4Lib;

/**
 * Two fingers on the image moving apart or together zoom it: the image library's zoom changes by
 * the ratio of the fingers' distance to the one before. One finger is left to the edit tool.
 */
public class TwoFingersSingleTouchListener implements View.OnTouchListener {

	private float m_last_distance;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() < 2) {
			// Fewer than two fingers resets the pair and leaves the event to the edit tool.
			m_last_distance = 0;
			return false;
		}

		float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		// the pair is measured anew when a finger goes down or up
		int action = event.getActionMasked();
		// A distance of zero on either side skips the step, which keeps the ratio finite.
		if (action == MotionEvent.ACTION_MOVE && m_last_distance > 0 && distance > 0) {
			// Fingers going from 200 px apart to 220 px apart zoom by 1.1.
			TouchRetouch4Lib.zoom(distance / m_last_distance);
		}
		m_last_distance = action == MotionEvent.ACTION_POINTER_UP ? 0 : distance;
		return true;
	}
}
