/*
 * Tests the tutorials, info and welcome screens and the send-logs button. On a phone each screen
 * opens as its own activity; on a tablet it shows in MainActivity's information panel. start
 * writes the welcome flag and sets the start-animation flag before each start, so every test picks
 * first-start behaviour itself. open takes the next intent the app started, checks its target,
 * builds that activity and idles. Video tests call players before any page makes a player, so each
 * new player is recorded in order. textureComes then stands in for the surface the device would
 * supply.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetro.photoeditor.Settings;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Tutorials, info and welcome screens and send logs, opened from the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensTest
{
	private EditorDriver m_driver;

	@After
	public void tearDown()
	{
		m_driver.destroy();
	}

	/** Starts the app in a new process; on its first start the welcome pages are to show. */
	private MainActivity start(boolean first_start)
	{
		// Destroys any earlier driver first, so only one MainActivity runs at a time.
		if (m_driver != null)
			m_driver.destroy();
		// Written before the driver starts, so the new MainActivity reads this value as it is
		// created.
		Settings.setBooleanPreference(RuntimeEnvironment.getApplication(), "need_show_welcome", first_start);
		Settings.commit();
		// a new process plays the start animation, at whose end the welcome pages open
		ReflectionHelpers.setStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION", true);
		m_driver = EditorDriver.start();
		return m_driver.activity;
	}

	/** The next activity the app started, past the storage permission request. */
	private static Intent started(Activity a)
	{
		// Each call consumes one started intent, in the order started, and returns null when none
		// are left. So a permission request in front is skipped by reading once more.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()) ? shadowOf(a).getNextStartedActivity() : i;
	}

	private static <T extends Activity> T open(Activity from, Class<T> type)
	{
		Intent intent = started(from);
		// Builds nothing unless the app really started the expected activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, as a launch would.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Half a second lets the new screen's posted work and entry animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	private static void screenshot(Activity a, String name) throws Exception
	{
		View root = a.getWindow().getDecorView();
		// Takes the decor view's laid-out size, so the activity must be drawn and laid out by now.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png"))
		{
			// PNG is lossless, so the quality argument has no effect here.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The players the app makes, in turn, of videos the device can decode. */
	private static List<MediaPlayer> players()
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source is reported as a 10000 ms media with no preparation delay, so the
		// players can prepare and play any video the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Only players made after this call are added, in order of creation.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** The device's part: the page's video view gets its texture, as once it is drawn. */
	private static void textureComes(View page)
	{
		TextureView video = (TextureView) page.findViewById(R.id.videoView);
		SurfaceTexture texture = new SurfaceTexture(0);
		video.setSurfaceTexture(texture);
		// The listener is called by hand with the view's size, as though the view had been drawn
		// and got its texture.
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
	}

	/** The user swipes pager to page; the window is drawn each frame while it settles. */
	private static void swipe(Activity a, ViewPager pager, int page)
	{
		// true makes the pager scroll smoothly, which needs frames to advance.
		pager.setCurrentItem(page, true);
		View root = a.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Steps of 16 ms up to 400 ms give 25 frames. Each frame idles the looper and then draws,
		// so the pager's scroll moves forward as it would on screen.
		for (int t = 0; t < 400; t += 16)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(frame);
		}
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list shows; a tutorial button adds its page, whose header goes back to the list. */
	private static void checkTutorials(View root)
	{
		// The list's header reads "Tutorials". On an opened tutorial it reads "tutorials" and
		// takes the user back to the list.
		assertEquals("Tutorials", text(root, R.id.viewHeader));
		assertEquals("tutorial 1", text(root, R.id.tutorial));
		root.findViewById(R.id.btnRemoveLines).performClick();
		// The page change is posted, so the looper is idled before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) root.findViewById(R.id.pagerInformation);
		assertEquals(1, pager.getCurrentItem());
		View page = ((TutorialsAdapter) pager.getAdapter()).getPage(1);
		assertEquals("step 1", text(page, R.id.step));
		assertEquals("tutorials", text(root, R.id.viewHeader));
		root.findViewById(R.id.viewHeader).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Going back also drops the added page, leaving only the list.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Tutorials", text(root, R.id.viewHeader));
	}

	@Test
	public void tutorialsOpenTheirPagesAndGoBack() throws Exception
	{
		MainActivity main = start(false);
		main.findViewById(R.id.btnTutorials).performClick();
		TutorialsActivity tutorials = open(main, TutorialsActivity.class);
		tutorials.findViewById(R.id.btnRemoveObjects).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		screenshot(tutorials, "tutorial");
		View panel_more = tutorials.findViewById(R.id.panelMore);
		// The read-more panel starts collapsed at height 0; the click and 500 ms of animation must
		// give it height.
		assertEquals(0, panel_more.getHeight());
		tutorials.findViewById(R.id.btnReadMore).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(panel_more.getHeight() > 0);
		assertEquals("back to video", text(tutorials.findViewById(R.id.btnReadMore), R.id.title));

		// The first Back leaves the tutorial for the list; the second finishes the activity.
		tutorials.onBackPressed();
		checkTutorials(tutorials.getWindow().getDecorView());
		tutorials.onBackPressed();
		assertTrue(tutorials.isFinishing());
	}

	@Test
	public void tutorialVideoPlaysAgainWhenSwipedBackTo() throws Exception
	{
		MainActivity main = start(false);
		main.findViewById(R.id.btnTutorials).performClick();
		TutorialsActivity tutorials = open(main, TutorialsActivity.class);
		// Hooked before the tutorial button is clicked, so players.get(0) is the tutorial page's
		// player.
		List<MediaPlayer> players = players();
		tutorials.findViewById(R.id.btnRemoveObjects).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewPager pager = (ViewPager) tutorials.findViewById(R.id.pagerInformation);
		// back to the list as the video comes, before it plays: its player goes
		textureComes(((TutorialsAdapter) pager.getAdapter()).getPage(1));
		swipe(tutorials, pager, 0);
		// END is the shadow player's state once it has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// and on to the video again, whose view still has its texture
		swipe(tutorials, pager, 1);
		// Coming back makes a second player rather than reusing the released one.
		assertEquals(2, players.size());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void infoButtonsStartTheirIntents() throws Exception
	{
		MainActivity main = start(false);
		main.findViewById(R.id.btnInfo).performClick();
		AboutUsActivity info = open(main, AboutUsActivity.class);
		screenshot(info, "info");
		info.findViewById(R.id.btnFollowUsOnTwitter).performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://twitter.com/example_app"), view.getData());
		info.findViewById(R.id.btnReportProblem).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The header acts as the screen's back button.
		info.findViewById(R.id.viewHeader).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void welcomeShowsOnlyOnTheFirstStart() throws Exception
	{
		MainActivity main = start(true);
		// On a first start the app opens WelcomeActivity on its own, with no click.
		WelcomeActivity welcome = open(main, WelcomeActivity.class);
		assertEquals(3, ((ViewPager) welcome.findViewById(R.id.pagerWelcome)).getAdapter().getCount());
		assertEquals("welcome to the new retouch", text(welcome.getWindow().getDecorView(), R.id.title));
		screenshot(welcome, "welcome");
		welcome.findViewById(R.id.btnGetStarted).performClick();
		assertTrue(welcome.isFinishing());

		// The driver is restarted directly, not through start(), so need_show_welcome keeps
		// whatever the welcome screen left in it.
		ReflectionHelpers.setStaticField(FirstScreenView.class, "SHOULD_PLAY_START_ANIMATION", true);
		m_driver.destroy();
		m_driver = EditorDriver.start();
		// null means nothing was started: the welcome did not show a second time.
		assertNull(started(m_driver.activity));
	}

	@Test
	public void welcomeKeepsItsHeaderOnRotationAndLetsItsPlayerGo() throws Exception
	{
		MainActivity main = start(true);
		List<MediaPlayer> players = players();
		// Built from the started intent directly, rather than through open, so the controller is
		// kept for recreate.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, started(main)).setup();
		// recreate runs a configuration change, as a rotation does.
		welcome.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, welcome.get().findViewById(R.id.viewHeader).getVisibility());

		// Get started as the first video comes, before it plays: its player goes
		ViewPager pager = (ViewPager) welcome.get().findViewById(R.id.pagerWelcome);
		textureComes(((InformationWindowAdapter) pager.getAdapter()).getPage(0));
		welcome.get().findViewById(R.id.btnGetStarted).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void sendLogsMailsTheLogFile() throws Exception
	{
		MainActivity main = start(false);
		main.findViewById(R.id.btnSendLogs).performClick();
		// The started intent carries the mail as its EXTRA_INTENT extra.
		Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The stream URI's path is read as a local file path.
		File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The log must already hold what the activity wrote while it was created.
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("onCreate 1"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void tabletShowsTheScreensInThePanel() throws Exception
	{
		MainActivity main = start(true);
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.informationPanel);
		// On a tablet even a first start opens no activity; the welcome shows in the panel.
		assertNull(started(main));
		panel.findViewById(R.id.btnGetStarted).performClick();
		assertEquals(0, panel.getChildCount());
		// The default is true, so false proves Get started wrote the preference.
		assertFalse(Settings.getBooleanPreference(main, "need_show_welcome", true));
		// Robolectric ends view animations without the parent dropping the views it animated out
		panel.clearDisappearingChildren();

		main.findViewById(R.id.btnTutorials).performClick();
		// Lets the panel's content come in before it is drawn and checked.
		m_driver.idleFor(500);
		screenshot(main, "tutorials_tablet");
		checkTutorials(panel);
		panel.findViewById(R.id.viewHeader).performClick();
		assertEquals(0, panel.getChildCount());

		m_driver.idleFor(500); // past the double click guard
		main.findViewById(R.id.btnInfo).performClick();
		panel.findViewById(R.id.btnRateUs).performClick();
		Intent rate = started(main);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate link must name this app's package at its end.
		assertTrue(rate.getData().toString().endsWith(main.getPackageName()));
	}
}
