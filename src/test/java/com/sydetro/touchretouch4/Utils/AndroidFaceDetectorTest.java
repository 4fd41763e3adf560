/*
 * Runs face and eye detection on a plain grey 64 x 48 bitmap and expects the save folder to list
 * no files afterwards.
 */
package com.sydetro.touchretouch4.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sydetro.photoeditor.SystemOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class AndroidFaceDetectorTest {
	@Test
	public void detectionWritesNothingToTheSaveFolder() {
		// A blank grey image of a fixed small size is enough to make both detectors run.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
		photo.eraseColor(Color.GRAY);

		AndroidFaceDetector.findFaces(photo);
		AndroidFaceDetector.findEyes(photo);
		assertArrayEquals(new String[0], new File(SystemOperations.getSaveFolderPath(null)).list());
	}
}
