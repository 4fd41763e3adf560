package com.sydetro.photoeditor;

import com.sydetro.touchretouch4.TouchRetouch4Lib;

/**
 * The editor's history, kept by the image library: item 0 is the original image, each change adds
 * one. Call on the GL thread.
 */
public class HistoryManager {

	/**
	 * Goes back to item index; the items after it are dropped. Item 0 is the original.
	 */
	public static void revertToHistoryItem(int index) {
		// With index 0, every change is dropped and the original image is shown.
		TouchRetouch4Lib.revertToHistoryItem(index);
	}
}
