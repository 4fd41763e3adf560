package com.sydetro.touchretouch4;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app: mvn -B test -Dtest=Launcher [-Dimage=PATH]. The image, if given, is shared to
 * the app as another app does. Writes the screen to target/screenshot.png. Not part of the tests
 * (surefire's default names don't take it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher
{
	@Test
	public void launch() throws IOException
	{
		String image = System.getProperty("image");
		// The second argument is false only in StartTest's refused-permission case.
		EditorDriver d = EditorDriver.start(image == null ? null : EditorDriver.sendIntent(new File(image).getAbsoluteFile()), true);
		// A shared image loads asynchronously, so it has to be in the editor before the screen
		// settles.
		if (image != null)
			d.waitForImage();
		// Lets the start animations finish before the screenshot is taken.
		d.idleFor(3000);

		File out = new File("target/screenshot.png").getAbsoluteFile();
		// Creates target/ in case it does not exist yet, so the stream can open.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out))
		{
			d.screenshot().compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot: " + out);
	}
}
