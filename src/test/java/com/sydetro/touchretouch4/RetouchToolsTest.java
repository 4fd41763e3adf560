/*
 * Drives the retouch tools on a 200 by 120 image built from plain and rect, with clicks and
 * strokes through EditorDriver, as a user would. It then compares TouchRetouch4Lib.getPixels with
 * the expected pixels. open starts a fresh driver and shares the image as photo.png, so each test
 * calls it first. pixel indexes the library's pixels with row stride W, which holds only while the
 * library image keeps the shared size.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.touchretouch4.UIMenus.BrushParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** The retouch tools, used by touches on the image as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetouchToolsTest
{
	/**
	 * Opaque ARGB colours: a light grey background and a near-black for marks.
	 */
	private static final int W = 200, H = 120, BG = 0xFFC8C8C8, DARK = 0xFF202020;

	private EditorDriver m_driver;

	@After
	public void tearDown()
	{
		m_driver.destroy();
	}

	private File open(int[] image) throws IOException
	{
		m_driver = EditorDriver.start();
		File file = EditorDriver.writePng(new File(m_driver.activity.getCacheDir(), "photo.png"), image, W, H);
		m_driver.share(file);
		return file;
	}

	private static int[] plain()
	{
		int[] p = new int[W * H];
		Arrays.fill(p, BG);
		return p;
	}

	/**
	 * Fills the half-open box x0 <= x < x1, y0 <= y < y1 of p in place and returns p, so calls
	 * chain. For example, (40, 50, 52, 62) is a 12 by 12 square.
	 */
	private static int[] rect(int[] p, int x0, int y0, int x1, int y1, int c)
	{
		for (int y = y0; y < y1; y++)
			Arrays.fill(p, y * W + x0, y * W + x1, c);
		return p;
	}

	private static int pixel(int x, int y)
	{
		return TouchRetouch4Lib.getPixels()[y * W + x];
	}

	private View view(int id)
	{
		return m_driver.activity.findViewById(id);
	}

	@Test
	public void objectRemovalFillsTheSelectionOnGo() throws IOException
	{
		// Two dark 12 by 12 squares on one row band, one at x 40 and one at x 140.
		int[] image = rect(rect(plain(), 40, 50, 52, 62, DARK), 140, 50, 152, 62, DARK);
		open(image);
		m_driver.click(R.id.btnObjects);
		// With nothing selected, Go is hidden and the eraser is disabled.
		assertFalse(view(R.id.btnGo).isShown());
		assertFalse(view(R.id.btnEraser).isEnabled());

		// the brush over both squares, the eraser over the second
		m_driver.stroke(30, 56, 90, 56, 160, 56);
		assertTrue(view(R.id.btnGo).isShown());
		assertTrue(view(R.id.btnEraser).isEnabled());
		m_driver.click(R.id.btnEraser);
		m_driver.stroke(115, 56, 190, 56);
		m_driver.click(R.id.btnGo);
		// Only the first square is filled, because the eraser took the second out of the
		// selection.
		assertArrayEquals(rect(image.clone(), 40, 50, 52, 62, BG), TouchRetouch4Lib.getPixels());
		assertFalse(view(R.id.btnGo).isShown());

		m_driver.click(R.id.btnLasso);
		// The lasso box 128..165 by 40..72 encloses the second square at 140..151 by 50..61.
		m_driver.stroke(128, 40, 165, 40, 165, 72, 128, 72);
		m_driver.click(R.id.btnGo);
		assertArrayEquals(plain(), TouchRetouch4Lib.getPixels());
	}

	@Test
	public void quickRepairTapAndBrushRemoveSpots() throws IOException
	{
		int[] image = rect(rect(plain(), 40, 56, 46, 62, DARK), 140, 56, 146, 62, DARK);
		open(image);
		m_driver.click(R.id.btnQuickEraser);
		m_driver.click(R.id.btnSpots);
		// A stroke with the same start and end is a tap at the centre of the first 6 by 6 spot.
		m_driver.stroke(43, 59, 43, 59);
		// The tap removes only the spot under it.
		assertArrayEquals(rect(image.clone(), 40, 56, 46, 62, BG), TouchRetouch4Lib.getPixels());

		// the quick brush fills when the finger lifts
		m_driver.click(R.id.btnBrush);
		// From x 130 to 155 the stroke covers the second spot at x 140..145.
		m_driver.stroke(130, 59, 155, 59);
		assertArrayEquals(plain(), TouchRetouch4Lib.getPixels());
	}

	/** Rows within 12 of row y whose pixel in column 100 differs from image. */
	private static int changedRows(int[] image, int y)
	{
		int n = 0;
		// 25 rows from y - 12 to y + 12 are read, so y must be at least 12 and at most H - 13.
		// Rows 30 and 90 fit.
		for (int row = y - 12; row <= y + 12; row++)
			if (pixel(100, row) != image[row * W + 100])
				n++;
		return n;
	}

	@Test
	public void lineRemovalWithThinAndThickLines() throws IOException
	{
		int[] image = new int[W * H];
		for (int i = 0; i < image.length; i++)
			image[i] = 0xFF000000 | (100 + i / W) * 0x10101;
		// Two one-pixel lines, at rows 30 and 90, from x 20 to 179.
		rect(rect(image, 20, 30, 180, 31, DARK), 20, 90, 180, 91, DARK);
		File file = open(image);

		// the line remover along the first line, thin
		m_driver.click(R.id.btnLines);
		// A y of 30.5 is the centre of row 30's pixels.
		m_driver.stroke(15, 30.5f, 70, 30.5f, 130, 30.5f, 185, 30.5f);
		// the segment remover along the second, thick
		m_driver.click(R.id.btnThickness);
		// The thickness menu is opened, thick is chosen, and the menu is closed again before the
		// segment tool is picked.
		m_driver.click(R.id.btnThicknessThick);
		m_driver.click(R.id.btnThickness);
		m_driver.click(R.id.btnMarkSegment);
		m_driver.stroke(15, 90.5f, 185, 90.5f);

		for (int x = 20; x < 180; x++)
		{
			// A repaired pixel must be within 6 of the row above in blue. For example, row 29 is
			// 129, so a value near the gradient's 130 passes.
			assertEquals(image[29 * W + x] & 0xFF, pixel(x, 30) & 0xFF, 6);
			assertEquals(image[89 * W + x] & 0xFF, pixel(x, 90) & 0xFF, 6);
		}
		int thin = changedRows(image, 30), thick = changedRows(image, 90);
		// The thin line touches 1 to 5 rows around it, the thick one at least 9.
		assertTrue(thin + " rows", thin >= 1 && thin <= 5);
		assertTrue(thick + " rows", thick >= 9);

		// a new image: the thickness is back to thin
		m_driver.share(file);
		m_driver.click(R.id.btnLines);
		assertEquals(1, m_driver.activity.doAction(PEAction.KGetWireThickness), 0);
	}

	/** c's colour channels times f, as a stamp with flow f leaves it on black. */
	private static int times(int c, float f)
	{
		// For example, c = 0xFF804020 with f = 0.5 gives 0xFF402010. Each channel is rounded
		// separately.
		return 0xFF000000 | Math.round((c >> 16 & 0xFF) * f) << 16 | Math.round((c >> 8 & 0xFF) * f) << 8 | Math.round((c & 0xFF) * f);
	}

	@Test
	public void cloneStampCopiesFromTheSourceMirroredAsSet() throws IOException
	{
		// black left half, a pattern on the right
		int[] image = new int[W * H];
		for (int i = 0; i < image.length; i++)
			image[i] = i % W < W / 2 ? 0xFF000000 : 0xFF000080 | (2 * (i % W - W / 2) + 20) << 16 | 2 * (i / W) << 8;
		open(image);
		m_driver.click(R.id.btnCloneStamp);

		// the source marker starts at the image's centre: moved 50 to the right, then a stamp
		m_driver.stroke(100.5f, 60.5f, 120.5f, 60.5f, 150.5f, 60.5f);
		// A tap at (40, 85) stamps what lies around the source at (150, 60).
		m_driver.stroke(40.5f, 85.5f, 40.5f, 85.5f);
		// mirrored horizontally, another stamp
		m_driver.click(R.id.btnCSMirroring);
		m_driver.click(R.id.btnMirroringHorizontal);
		m_driver.stroke(40.5f, 20.5f, 40.5f, 20.5f);
		// The left half is black, so each stamped pixel is the source pixel times the flow.
		// Unmirrored it copies column 150 + dx; mirrored it copies 150 - dx.
		for (int dy = -2; dy <= 2; dy++)
			for (int dx = -2; dx <= 2; dx++)
			{
				assertEquals(times(image[(60 + dy) * W + 150 + dx], BrushParams.KDefaultFlow), pixel(40 + dx, 85 + dy));
				assertEquals(times(image[(60 + dy) * W + 150 - dx], BrushParams.KDefaultFlow), pixel(40 + dx, 20 + dy));
			}

		// the eraser takes the first stamp back
		m_driver.click(R.id.btnCSEraser);
		m_driver.stroke(40.5f, 85.5f, 40.5f, 85.5f);
		assertEquals(0xFF000000, pixel(40, 85));
		// (60, 100) lies away from both stamps, so it was never painted.
		assertEquals(0xFF000000, pixel(60, 100));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void appOpenedAgainInTheSameProcessKeepsTheBrushSizes() throws IOException
	{
		// Two openings in one test run share the process's static state. The brush sizes must come
		// out the same both times.
		for (int opening = 0; opening < 2; opening++)
		{
			if (m_driver != null)
				m_driver.destroy();
			open(plain());
			m_driver.click(R.id.btnObjects);
			assertEquals(36, (int) TouchRetouch4Lib.doAction(PEAction.KGetBrushSize.getId(), 0, 0));
			assertEquals(100, BrushParams.KMaxBrushSize);
		}
	}
}
