/*
 * Checked exception whose message carries the rejected image content uri.
 */
package com.sydetro.photoeditor.exceptions;

import android.net.Uri;

public class InvalidImageUriException extends Exception {
	public InvalidImageUriException(Uri uri) {
		super("Invalid image uri: " + uri);
	}
}
