package com.sydetro.touchretouch4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as a user does and plays the device's part (the storage permission answer,
 * the GL surface's callbacks, the compositing of the screen); waits for the GL thread, background
 * threads and the main looper. Needs @GraphicsMode(NATIVE) for real pixels.
 */
public final class EditorDriver
{
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	private EditorDriver(ActivityController<MainActivity> controller)
	{
		this.controller = controller;
		activity = controller.get();
	}

	/** Started from the launcher, storage permission granted. */
	public static EditorDriver start()
	{
		return start(null, true);
	}

	/**
	 * Starts MainActivity with intent (null: from the launcher); the user answers the storage
	 * permission request with grant. Unless that finishes it, the surface is created and sized
	 * to the window, and the start animation runs.
	 */
	public static EditorDriver start(Intent intent, boolean grant)
	{
		EditorDriver d = new EditorDriver(intent == null ? Robolectric.buildActivity(MainActivity.class)
				: Robolectric.buildActivity(MainActivity.class, intent));
		// visible() attaches the window, so the views have the sizes the surface below takes.
		d.controller.create().start().resume().visible();
		ShadowActivity.PermissionsRequest request = shadowOf(d.activity).getLastRequestedPermission();
		// null when no permission was asked for.
		if (request != null)
		{
			if (grant)
				shadowOf(d.activity.getApplication()).grantPermissions(request.requestedPermissions);
			d.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		}
		// A denial may finish the activity; then there is no surface to bring up.
		if (!d.activity.isFinishing())
		{
			d.surface();
			// Long enough for the start animation.
			d.idleFor(3000);
		}
		return d;
	}

	/** The GL surface comes up: onSurfaceCreated, onSurfaceChanged with the view's size, a frame; on the GL thread. */
	public void surface()
	{
		final View gl = activity.getGLView();
		activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				activity.onSurfaceCreated(null, null);
				// The surface takes the view's size, as on a device.
				activity.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
				activity.onDrawFrame(null);
			}
		});
		flush();
	}

	/** What is queued on the GL thread runs, then what was posted to the main looper. */
	public void flush()
	{
		// Queued after everything already on the GL thread, so it counts down only once that has
		// run.
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				done.countDown();
			}
		});
		try
		{
			// A stuck GL thread fails the test instead of hanging it.
			assertTrue("GL thread stuck", done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// GL work may post to the main looper, so the looper idles only after it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Flushes until condition holds (work on background threads included), at most 10 s. */
	public void waitFor(BooleanSupplier condition)
	{
		// Wall-clock time, since background threads do not follow the paused looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			flush();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				// Gives background threads time to run between checks.
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the main looper's clock (animations, delayed posts) run ms on, drawing the window
	 * every frame as the device does: views that animate in onDraw go on with it.
	 */
	public void idleFor(long ms)
	{
		View root = activity.getWindow().getDecorView();
		// At least 1 x 1: createBitmap throws on a zero size, as before layout.
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		Object attach_info = ReflectionHelpers.getField(root, "mAttachInfo");
		// 16 ms frames; ms rounds up to whole frames, so 500 runs 32 frames, 512 ms.
		for (long t = 0; t < ms; t += 16)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// the frame's time, by which view animations go on
			ReflectionHelpers.setField(attach_info, "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(frame);
		}
		// What the frames queued for the GL thread runs too.
		flush();
	}

	/** An intent that shares file as another app does. */
	public static Intent sendIntent(File file)
	{
		return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	}

	/** Shares file to the running app and waits until it is in the editor. */
	public void share(File file)
	{
		controller.newIntent(sendIntent(file));
		waitForImage();
	}

	/** Waits until an image is in the editor with the tool menu, and its animations are over. */
	public void waitForImage()
	{
		waitFor(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return activity.isImageLoaded() && activity.getMainToolMenu() != null;
			}
		});
		// Long enough for the editor's entry animations.
		idleFor(1000);
	}

	/** Writes pixels (ARGB, row by row) as a PNG file. */
	public static File writePng(File file, int[] pixels, int width, int height) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The screen as the device composes it: the image the library shows, where the editor shows
	 * it, under the window.
	 */
	public Bitmap screenshot()
	{
		View root = activity.getWindow().getDecorView();
		Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// the GL surface is seen through a hole in the window
		View gl = activity.getGLView();
		// Cleared to transparent, so the image under it shows through the window.
		gl.setBackground(new ColorDrawable()
		{
			@Override
			public void draw(Canvas canvas)
			{
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		});
		root.draw(new Canvas(window));
		// The GL view's background is put back after the capture.
		gl.setBackground(null);

		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// Black where neither the image nor the window draws.
		canvas.drawColor(Color.BLACK);
		int[] pixels = TouchRetouch4Lib.getShownPixels();
		// No image before one is loaded, while the GL view is hidden, or when the library shows
		// nothing.
		if (activity.isImageLoaded() && gl.isShown() && pixels != null)
		{
			int[] at = new int[2];
			gl.getLocationInWindow(at);
			RectF r = activity.getImageRect();
			// The image rect is in the GL view's coordinates; this moves it to the window's.
			r.offset(at[0], at[1]);
			Bitmap image = Bitmap.createBitmap(pixels, TouchRetouch4Lib.getImageWidth(), TouchRetouch4Lib.getImageHeight(), Bitmap.Config.ARGB_8888);
			canvas.save();
			// Parts of the image outside the GL view are not seen, as on the device.
			canvas.clipRect(new Rect(at[0], at[1], at[0] + gl.getWidth(), at[1] + gl.getHeight()));
			canvas.drawBitmap(image, null, r, null);
			canvas.restore();
		}
		// The window goes over the image.
		canvas.drawBitmap(window, 0, 0, null);
		return screen;
	}

	/**
	 * A click on the view with id as a user makes it: past the tool menu's 500 ms guard against
	 * double taps; then its work and animations.
	 */
	public void click(int id)
	{
		// Waits out the tool menu's guard first, or the tap after a recent one is dropped.
		idleFor(500);
		activity.findViewById(id).performClick();
		idleFor(500);
	}

	/** One finger on the GL view: down at the first point, through the others, up at the last (image pixels). */
	public void stroke(float... xy)
	{
		RectF r = activity.getImageRect();
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < xy.length; k += 2)
		{
			// One point gives only a DOWN, with no UP; an odd count of values throws at xy[k + 1].
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Image pixels to view: an image 60 wide shown 600 wide puts x = 15 at r.left + 150.
			MotionEvent e = MotionEvent.obtain(t, t + k, action, r.left + xy[k] * r.width() / TouchRetouch4Lib.getImageWidth(),
					r.top + xy[k + 1] * r.height() / TouchRetouch4Lib.getImageHeight(), 0);
			activity.getGLView().dispatchTouchEvent(e);
			e.recycle();
		}
		idleFor(100);
	}

	/** The activity goes away (its menus with it). */
	public void destroy()
	{
		// Safe to call again after the activity is already destroyed.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}
}
