/*
 * Maps animation progress through a table of samples by blending the two neighbours of a
 * fractional position.
 */
package com.sydetro.photoeditor.utils;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between samples spread evenly over the input range 0..1.
 */
public class LookupInterpolator implements Interpolator {
	private final float[] m_samples;

	public LookupInterpolator(float[] samples) {
		m_samples = samples;
	}

	@Override
	public float getInterpolation(float input) {
		int last = m_samples.length - 1;
		float position = Math.max(0f, Math.min(1f, input)) * last;
		// Capping at last - 1 keeps index + 1 in range: with 5 samples, input 1 gives position 4,
		// index 3, fraction 1, so samples[4]; the table needs at least two samples.
		int index = Math.min((int) position, last - 1);
		return m_samples[index] + (m_samples[index + 1] - m_samples[index]) * (position - index);
	}
}
