/*
 * Tests that an image reaches the editor by three routes (a shared PNG, a shared TIFF and the
 * import button's picker result), and that a send with no image is refused. Each test starts the
 * driver first, because makePng writes into the activity's cache directory. assertImageInEditor
 * then checks that the editor is showing and that the library holds exactly m_pixels. The image
 * must come through the decoder without loss.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest
{
	private static final int W = 60, H = 40;

	private EditorDriver m_driver;

	@After
	public void tearDown()
	{
		// Each test sets m_driver before anything else, so it is set here.
		m_driver.destroy();
	}

	/** Red left half, blue right half, a green pixel at (5, 7). */
	private int[] m_pixels = new int[W * H];

	private File makePng() throws IOException
	{
		// Column i % W below 30 is red and the rest is blue: i = 65 is column 5, red; i = 95 is
		// column 35, blue.
		for (int i = 0; i < m_pixels.length; i++)
			m_pixels[i] = i % W < W / 2 ? 0xFFFF0000 : 0xFF0000FF;
		// Index 7 * 60 + 5 = 425 is row 7, column 5, matching the doc comment's (5, 7).
		m_pixels[7 * W + 5] = 0xFF00FF00;
		return EditorDriver.writePng(new File(m_driver.activity.getCacheDir(), "photo.png"), m_pixels, W, H);
	}

	private void assertImageInEditor(String name)
	{
		MainActivity a = m_driver.activity;
		assertFalse(a.m_main_menu.isVisible());
		assertTrue(((View) a.getGLView().getParent()).isShown());
		assertTrue(a.getMainToolMenu().isPanelsVisible());
		assertTrue(a.findViewById(R.id.btnObjects).isShown());
		assertEquals(W, TouchRetouch4Lib.getImageWidth());
		assertEquals(H, TouchRetouch4Lib.getImageHeight());
		// Exact equality: any change to a pixel during decoding, even of one channel, fails the
		// test.
		assertArrayEquals(m_pixels, TouchRetouch4Lib.getPixels());
		assertEquals(name, a.getCurrentImageInfo().getImageName());
	}

	@Test
	public void sharedImageEndsInEditor() throws IOException
	{
		m_driver = EditorDriver.start();
		m_driver.share(makePng());

		assertImageInEditor("photo.png");
	}

	/** BitmapFactory reads no TIFF: the library decodes it, as it does for the picker's thumbnails. */
	@Test
	public void sharedTiffEndsInEditor() throws IOException
	{
		m_driver = EditorDriver.start();
		// Called to fill m_pixels, from which the TIFF is then built.
		makePng();
		File tiff = new File(m_driver.activity.getCacheDir(), "photo.tiff");
		// TYPE_INT_RGB keeps no alpha, which loses nothing here because every pixel in m_pixels is
		// opaque.
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, W, H, m_pixels, 0, W);
		// ImageIO.write returns false when no writer takes the format, which would fail the test
		// here rather than at the share.
		assertTrue(ImageIO.write(image, "tiff", tiff));
		m_driver.share(tiff);

		assertImageInEditor("photo.tiff");
	}

	@Test
	public void imageFromLibraryEndsInEditor() throws IOException
	{
		m_driver = EditorDriver.start();
		File png = makePng();
		m_driver.activity.findViewById(R.id.btnImport).performClick();
		// The import button is expected to start the picker for a result rather than to open the
		// image itself.
		ShadowActivity.IntentForResult request = shadowOf(m_driver.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals(301, request.requestCode);

		// Delivers the picked file's URI back to the activity as the picker's answer, with the
		// same intent and request code.
		shadowOf(m_driver.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The picked image loads after the result is delivered, so the test waits for it before
		// checking.
		m_driver.waitForImage();

		assertImageInEditor("photo.png");
	}

	@Test
	public void sendWithoutImageIsRefused()
	{
		m_driver = EditorDriver.start();
		// A send intent with a type but no stream attached.
		m_driver.controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/*"));

		// Refusal shows this string as a toast, finishes the activity and reports RESULT_CANCELED
		// to the sender.
		assertEquals(m_driver.activity.getString(R.string.ios_error_637c840), ShadowToast.getTextOfLatestToast());
		assertTrue(m_driver.activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m_driver.activity).getResultCode());
	}
}
