/*
 * Tests that an edit outlives leaving the app. Home then Back on the first screen ends the
 * activity, and a new start offers Continue, which brings back the pixels, the open tool and the
 * undo history. newProcess resets static state that a new process would not have (the settings
 * object, the library's pixels, history and tool). It runs before each test and again between
 * rounds, so whatever comes back must have been saved.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.Settings;
import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.touchretouch4.CustomViews.FirstScreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest
{
	private static final int W = 60, H = 40;

	private EditorDriver m_driver;

	/** Each start is a new process: nothing of the last one is left in memory. */
	@Before
	public void newProcess()
	{
		ReflectionHelpers.setStaticField(Settings.class, "mSettings", null);
		ReflectionHelpers.setStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION", true);
		ReflectionHelpers.setStaticField(TouchRetouch4Lib.class, "s_pixels", null);
		// The history list is cleared in place rather than replaced.
		ReflectionHelpers.<List<?>>getStaticField(TouchRetouch4Lib.class, "s_history").clear();
		ReflectionHelpers.setStaticField(TouchRetouch4Lib.class, "s_edit_tool", EEditTool.KMoveTool);
	}

	@After
	public void tearDown()
	{
		m_driver.destroy();
	}

	private void click(int id)
	{
		m_driver.activity.findViewById(id).performClick();
		// A second of idling lets each click's menu changes and posted work finish.
		m_driver.idleFor(1000);
	}

	/** A finger across the middle of the image. */
	private void stroke()
	{
		View gl = m_driver.activity.getGLView();
		// The 20 px stroke is centred on the image's rectangle in view coordinates, so it lands on
		// the blue bar.
		float y = m_driver.activity.getImageRect().centerY(), x = m_driver.activity.getImageRect().centerX();
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 10, y, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 10, y, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 10, y, 0));
		m_driver.flush();
	}

	@Test
	public void backSavesTheEditAndContinueBringsItBackTwice() throws Exception
	{
		// red, with a blue bar across the middle
		int[] original = new int[W * H];
		for (int i = 0; i < original.length; i++)
			original[i] = Math.abs(i / W - H / 2) < 3 ? 0xFF0000FF : 0xFFFF0000;
		m_driver = EditorDriver.start();
		m_driver.share(EditorDriver.writePng(new File(m_driver.activity.getCacheDir(), "photo.png"), original, W, H));
		click(R.id.btnQuickEraser);
		stroke();
		int[] edited = TouchRetouch4Lib.getPixels();
		// The stroke must change the image, or the restore check below would prove nothing.
		assertFalse(Arrays.equals(original, edited));

		// Two rounds: a session that was restored must itself be saved and restored again.
		for (int round = 0; round < 2; round++)
		{
			// Home, then Back on the first screen
			click(R.id.btnHome);
			assertTrue(m_driver.activity.m_main_menu.isVisible());
			m_driver.activity.onBackPressed();
			assertTrue(m_driver.activity.isFinishing());
			// Destroying the driver and resetting statics stand for the process ending.
			m_driver.destroy();
			newProcess();

			m_driver = EditorDriver.start();
			MainActivity a = m_driver.activity;
			assertTrue(a.m_main_menu.isContinueButtonVisible());
			click(R.id.btnContinue);
			m_driver.waitForImage();

			assertArrayEquals(edited, TouchRetouch4Lib.getPixels());
			assertFalse(a.m_main_menu.isVisible());
			assertTrue(a.getGLView().isShown());
			// the quick repair tool is open again, and the edit can be undone
			assertEquals(3, a.getActiveMenu());
			assertTrue(a.findViewById(R.id.btnQuickEraser).isSelected());
			assertTrue(a.findViewById(R.id.btnUndo).isEnabled());
		}
		click(R.id.btnUndo);
		// One undo reaches the original, so the restored history holds the stroke.
		assertArrayEquals(original, TouchRetouch4Lib.getPixels());
	}

	@Test
	public void noSavedSessionNoContinue()
	{
		m_driver = EditorDriver.start();

		// After newProcess nothing is saved, so Continue stays hidden.
		assertFalse(m_driver.activity.m_main_menu.isContinueButtonVisible());
	}
}
