/*
 * Tests the app's start. The first screen must show its three working buttons, and the intro must
 * show them after a slow first frame. The buttons must stay centred in landscape beside a
 * navigation bar, and a refused or interrupted storage permission request must end the activity.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sydetro.touchretouch4.CustomViews.FirstScreenView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	private EditorDriver m_driver;

	@After
	public void tearDown()
	{
		// The interrupted-request test builds its own controller and leaves m_driver null.
		if (m_driver != null)
			m_driver.destroy();
	}

	@Test
	public void startShowsFirstScreenWithItsButtons()
	{
		m_driver = EditorDriver.start();
		MainActivity a = m_driver.activity;

		assertFalse(a.isFinishing());
		assertTrue(a.m_main_menu.isVisible());
		for (int id : new int[] {R.id.btnImport, R.id.btnTutorials, R.id.btnInfo})
		{
			View button = a.findViewById(id);
			// Each button must be visible, enabled and have a click listener.
			assertTrue(button.isShown() && button.isEnabled() && button.hasOnClickListeners());
		}
		assertFalse(a.isImageLoaded());

		// the menu's Back with no import running locks nothing
		a.m_main_menu.onBackPressed();
		m_driver.flush();
		assertFalse(a.isScreenLocked());
	}

	@Test
	public void introShowsItsButtonsAfterAStalledFrame()
	{
		m_driver = EditorDriver.start();
		// the intro as a new process plays it, when the surface comes: no frame for its first 2 s
		ReflectionHelpers.setStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION", true);
		m_driver.surface();
		// Two seconds of main-looper time stand for the stalled frame; the driver's 500 ms then
		// lets the buttons come in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		m_driver.idleFor(500);

		for (int id : new int[] {R.id.btnImport, R.id.btnTutorials, R.id.btnInfo})
			assertTrue(m_driver.activity.findViewById(id).isShown());
		// Playing the intro clears the flag, so a later start in the same process skips it.
		assertFalse(ReflectionHelpers.<Boolean>getStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION"));
	}

	@Test
	@Config(qualifiers = "land")
	public void buttonsStayCentredBesideANavigationBarOnTheRight()
	{
		// the screen is 48 px wider than the app's window: the bar is on the right
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(FirstScreenView.getAppUsableScreenSize(RuntimeEnvironment.getApplication()).x + 48);
		m_driver = EditorDriver.start();

		View first_screen = m_driver.activity.findViewById(R.id.circleContainer);
		View button = m_driver.activity.findViewById(R.id.btnImport);
		assertTrue(button.isShown());
		// The button's vertical centre must be within 1 px of the container's middle; the delta
		// allows for integer halving.
		assertEquals(first_screen.getHeight() / 2, button.getTop() + button.getHeight() / 2, 1);
	}

	@Test
	public void refusedStoragePermissionFinishes()
	{
		m_driver = EditorDriver.start(null, false);

		assertTrue(m_driver.activity.isFinishing());
		// Refusal also kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void interruptedPermissionRequestFinishes()
	{
		// Built without the driver, so the test tears the controller down itself.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// the request's dialog is interrupted: the answer comes with empty arrays
		c.get().onRequestPermissionsResult(shadowOf(c.get()).getLastRequestedPermission().requestCode, new String[0], new int[0]);

		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}
}
