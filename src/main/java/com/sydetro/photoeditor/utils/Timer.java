/*
 * Logs elapsed time against one shared start stamp, which each startTrackingTime call resets.
 */
package com.sydetro.photoeditor.utils;

import com.sydetro.photoeditor.SystemOperations;

/**
 * Logs the time passed since startTrackingTime().
 */
public class Timer {
	private static long m_start;

	public static void startTrackingTime() {
		m_start = System.nanoTime();
	}

	public static void timeLapsed(String label) {
		// Dividing nanoseconds by 1000000f gives fractional milliseconds: 2500000 ns logs 2.5 ms.
		SystemOperations.d(label + ": " + (System.nanoTime() - m_start) / 1000000f + " ms");
	}
}
