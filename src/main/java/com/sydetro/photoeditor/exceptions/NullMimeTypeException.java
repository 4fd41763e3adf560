/*
 * Checked exception with a fixed message for an image of unknown type.
 */
package com.sydetro.photoeditor.exceptions;

public class NullMimeTypeException extends Exception {
	public NullMimeTypeException() {
		super("Unknown image type");
	}
}
