/*
 * Callbacks through which image picking returns a picked path with its decoding options, reports a
 * failure, or asks the host to start an activity, optionally for a result.
 */
package com.sydetro.photoeditor;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the result of ImagePicker's calls.
 */
public interface OnPickImageListener {
	void onImagePicked(String path, ImageOptions options);

	void onError(Exception e);

	void onNeedToStartActivity(Activity current, Intent intent);

	void onNeedToStartActivity(Activity current, Intent intent, int request_code);

	/**
	 * Starts the requested activities from the current one and ignores the results.
	 */
	class SimplePickImageListener implements OnPickImageListener {
		@Override
		public void onImagePicked(String path, ImageOptions options) {
		}

		@Override
		public void onError(Exception e) {
			// Only the message is logged; the exception goes no further.
			SystemOperations.d(e.getMessage());
		}

		@Override
		public void onNeedToStartActivity(Activity current, Intent intent) {
			current.startActivity(intent);
		}

		@Override
		public void onNeedToStartActivity(Activity current, Intent intent, int request_code) {
			// The result comes back to the current activity's onActivityResult.
			current.startActivityForResult(intent, request_code);
		}
	}
}
