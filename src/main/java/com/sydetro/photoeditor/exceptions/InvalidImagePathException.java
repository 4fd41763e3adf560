/*
 * Checked exception whose message carries the rejected image path.
 */
package com.sydetro.photoeditor.exceptions;

public class InvalidImagePathException extends Exception {
	public InvalidImagePathException(String path) {
		super("Invalid image path: " + path);
	}
}
