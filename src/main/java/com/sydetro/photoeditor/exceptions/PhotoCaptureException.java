/*
 * Checked exception with a fixed message saying no photo capture is pending.
 */
package com.sydetro.photoeditor.exceptions;

public class PhotoCaptureException extends Exception {
	public PhotoCaptureException() {
		super("No photo capture is pending");
	}
}
