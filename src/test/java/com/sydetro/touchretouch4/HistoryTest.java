/*
 * Exercises the quick repair tool on a small gradient photo shared into a freshly started editor:
 * undo and redo, revert after two retouches, compare while held, and pinch zoom. It also checks
 * the image margins when the tool menu hides and comes back. Results are read from
 * TouchRetouch4Lib's pixels, from button states, and from private fields and threads found by
 * reflection.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest
{
	private static final int W = 60, H = 40;

	private EditorDriver m_driver;
	/**
	 * The photo's pixels, compared with after undo, revert and compare.
	 */
	private int[] m_original = new int[W * H];

	/** A photo with a gradient, in the editor's quick repair with its quick brush. */
	@Before
	public void setUp() throws Exception
	{
		for (int i = 0; i < m_original.length; i++)
			m_original[i] = 0xFF000000 | (i % W * 4) << 16 | (i / W * 6) << 8;
		m_driver = EditorDriver.start();
		m_driver.share(EditorDriver.writePng(new File(m_driver.activity.getCacheDir(), "photo.png"), m_original, W, H));
		m_driver.click(R.id.btnQuickEraser);
	}

	@After
	public void tearDown()
	{
		m_driver.destroy();
	}

	private View view(int id)
	{
		return m_driver.activity.findViewById(id);
	}

	/** A touch event with a finger at each (x, y) of xy, in view coordinates. */
	private static MotionEvent event(int action, float... xy)
	{
		// Pairs of xy give the fingers, with pointer ids counting up from 0.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int k = 0; k < n; k++)
		{
			props[k] = new MotionEvent.PointerProperties();
			props[k].id = k;
			coords[k] = new MotionEvent.PointerCoords();
			coords[k].x = xy[2 * k];
			coords[k].y = xy[2 * k + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; precisions are 1, and meta state, buttons, device,
		// edges, source and flags are all 0.
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One stroke of the quick brush across the image along row y: one retouch. */
	private int[] retouch(float y)
	{
		// x goes from 15 to 45 through 30, in image pixels, which the driver maps into the view.
		m_driver.stroke(15, y, 30, y, 45, y);
		return TouchRetouch4Lib.getPixels();
	}

	@Test
	public void undoAndRedoStepThroughTheRetouch()
	{
		int[] retouched = retouch(20);
		assertFalse(Arrays.equals(m_original, retouched));
		assertTrue(view(R.id.btnUndo).isEnabled());
		assertFalse(view(R.id.btnRedo).isEnabled());

		// Undo restores the photo exactly and swaps which button is enabled.
		m_driver.click(R.id.btnUndo);
		assertArrayEquals(m_original, TouchRetouch4Lib.getPixels());
		assertFalse(view(R.id.btnUndo).isEnabled());
		assertTrue(view(R.id.btnRedo).isEnabled());

		m_driver.click(R.id.btnRedo);
		assertArrayEquals(retouched, TouchRetouch4Lib.getPixels());
		assertTrue(view(R.id.btnUndo).isEnabled());
		assertFalse(view(R.id.btnRedo).isEnabled());
	}

	@Test
	public void revertAfterTwoChangesGivesTheOriginal()
	{
		retouch(10);
		retouch(30);

		// A long press on Undo leads to an Apply button shown later, so it is waited for.
		view(R.id.btnUndo).performLongClick();
		m_driver.waitFor(() -> view(R.id.btnApply) != null && view(R.id.btnApply).isShown());
		view(R.id.btnApply).performClick();
		m_driver.idleFor(500);

		assertArrayEquals(m_original, TouchRetouch4Lib.getPixels());
		// Both disabled: after the revert there is nothing left to undo or redo.
		assertFalse(view(R.id.btnUndo).isEnabled());
		assertFalse(view(R.id.btnRedo).isEnabled());
	}

	@Test
	public void compareShowsTheOriginalWhileHeld()
	{
		int[] retouched = retouch(20);
		View compare = view(R.id.btnCompare);

		compare.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
		// flush lets work queued on the GL thread run before the shown pixels are read.
		m_driver.flush();
		assertArrayEquals(m_original, TouchRetouch4Lib.getShownPixels());

		compare.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
		m_driver.flush();
		assertArrayEquals(retouched, TouchRetouch4Lib.getShownPixels());
	}

	/** Whether a thread waiting to hide the tool menu's tooltip still runs. */
	private boolean tooltipWatcherRuns()
	{
		// Looks for a live thread whose class is declared inside hideTooltipAfterDelay and whose
		// enclosing instance, the this$0 field, is this activity's tool menu.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingMethod() != null && t.getClass().getEnclosingMethod().getName().equals("hideTooltipAfterDelay")
					&& ReflectionHelpers.getField(t, "this$0") == m_driver.activity.getMainToolMenu())
				return true;
		return false;
	}

	@Test
	public void pinchShowsTheZoom()
	{
		// Waits out the tool menu's 500 ms guard so the tap counts.
		m_driver.idleFor(500);
		view(R.id.btnBrush).performClick();
		assertTrue(tooltipWatcherRuns());

		View gl = m_driver.activity.getGLView();
		float cx = gl.getWidth() / 2f, cy = gl.getHeight() / 2f;
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 50, cy));
		// Second finger down at pointer index 1, 100 pixels from the first; the move spreads them
		// to 200, double, which shows as 200%.
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 50, cy, cx + 50, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 100, cy, cx + 100, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 100, cy));
		m_driver.flush();

		// the first finger's stroke was dropped when the second came
		assertArrayEquals(m_original, TouchRetouch4Lib.getPixels());
		TextView value = (TextView) view(R.id.txtPercentage);
		assertTrue(value.isShown());
		assertEquals("200%", value.getText().toString());
		// the zoom hid the brush's tooltip: what waited to hide it ends
		m_driver.idleFor(500);
		// The thread may end after the flush, so it is polled.
		m_driver.waitFor(() -> !tooltipWatcherRuns());
	}

	@Test
	public void toolMenuShownAgainGivesBackTheImageMargins()
	{
		// Cloned so the values stay as they were if the array is written in place.
		int[] shown = ((int[]) ReflectionHelpers.getField(m_driver.activity, "m_margins")).clone();
		m_driver.activity.getMainToolMenu().hideMenu();
		m_driver.idleFor(500);
		// Hiding the menu changes the second margin.
		assertNotEquals(shown[1], ((int[]) ReflectionHelpers.getField(m_driver.activity, "m_margins"))[1]);

		m_driver.activity.getMainToolMenu().showMenu();
		m_driver.idleFor(500);
		assertArrayEquals(shown, ReflectionHelpers.getField(m_driver.activity, "m_margins"));
	}
}
