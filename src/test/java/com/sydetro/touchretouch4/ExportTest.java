/*
 * Drives the export panel as a user does, on a wide photo shared in and retouched once. It saves
 * to the gallery pixel for pixel at original size, and at half size as JPEG or TIFF. It also
 * shares to an app found by its intent filter and keeps saved settings for the next opening. A
 * Choreographer shadow lets the panel, built on a background thread, start its animations, and a
 * last test checks how the share target pager reuses a dropped page.
 */
package com.sydetro.touchretouch4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.touchretouch4.UIMenus.ExportWithAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExportTest.AnyThreadChoreographer.class)
public class ExportTest
{
	/**
	 * The device's part: there a view not yet shown may start an animation from any thread, as the
	 * export panel does while it is built in the background; Robolectric runs animations on the
	 * thread's Choreographer, so a thread with no looper gets the main thread's.
	 */
	@Implements(Choreographer.class)
	public static class AnyThreadChoreographer extends ShadowPausedChoreographer
	{
		@Implementation
		protected static Choreographer getInstance()
		{
			// Threads with a looper keep their own Choreographer through the real method; a
			// looperless one, such as the thread building the export panel, borrows the main
			// thread's.
			return Looper.myLooper() == null ? Choreographer.getMainThreadInstance() : reflector(Real.class).getInstance();
		}

		@ForType(Choreographer.class)
		interface Real
		{
			@Static
			@Direct
			Choreographer getInstance();
		}
	}

	/* long enough for two sizes: 1280 x 80 (Original) and 640 x 40 (Small) */
	private static final int W = 1280, H = 80;

	private EditorDriver m_driver;

	@Before
	public void setUp() throws Exception
	{
		int[] pixels = new int[W * H];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xFF000000 | (i % W) * 0x10101 / 5 ^ (i / W) << 17;
		m_driver = EditorDriver.start();
		m_driver.share(EditorDriver.writePng(new File(m_driver.activity.getCacheDir(), "photo.png"), pixels, W, H));
		// a retouch first: what is exported is the edited image
		m_driver.click(R.id.btnObjects);
		// In image pixels, 80 pixels along the middle row; btnGo is tapped after.
		m_driver.stroke(600, 40, 680, 40);
		m_driver.click(R.id.btnGo);
		// The edit must have changed pixels, so exports can be told from the input.
		assertFalse(Arrays.equals(pixels, TouchRetouch4Lib.getPixels()));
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

	private void openExport()
	{
		view(R.id.btnExport).performClick();
		// The Gallery button must exist and the panel be shown before any tap is made.
		m_driver.waitFor(() -> view(R.id.btnSaveToGallery) != null && view(R.id.viewExport).isShown());
	}

	private void closeExport()
	{
		view(R.id.btnCancel).performClick();
		// Runs the main looper's clock on by a second, then waits until viewExport is gone from
		// the hierarchy.
		m_driver.idleFor(1000);
		m_driver.waitFor(() -> view(R.id.viewExport) == null);
	}

	/**
	 * Taps the index-th child of a segmented control; in these tests format 1 saves pixel for
	 * pixel, 0 gives JPEG, 2 gives TIFF, and size 0 gives half size.
	 */
	private void segment(int id, int index)
	{
		((ViewGroup) view(id)).getChildAt(index).performClick();
	}

	/** Taps Gallery and waits until the gallery is told of the new file. */
	private File save()
	{
		// A copy of the paths seen so far, so the new one can be picked out after the tap.
		final Set<String> before = Set.copyOf(ShadowMediaScannerConnection.getSavedPaths());
		view(R.id.btnSaveToGallery).performClick();
		m_driver.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().size() > before.size());
		for (String path : ShadowMediaScannerConnection.getSavedPaths())
			if (!before.contains(path))
				return new File(path);
		throw new AssertionError();
	}

	private static int[] pixels(Bitmap b)
	{
		int[] p = new int[b.getWidth() * b.getHeight()];
		// Row-major ARGB with a stride of one width, the layout TouchRetouch4Lib.getPixels is
		// compared in.
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	private static List<View> children(ViewGroup group)
	{
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++)
			children.add(group.getChildAt(i));
		return children;
	}

	@Test
	public void savesPngAtOriginalSizeAndJpegAtSmallerSize()
	{
		openExport();
		segment(R.id.segmentedFormats, 1);
		ViewGroup menu = (ViewGroup) view(R.id.topPanel).getParent();
		// Child order of the panel's parent before saving, compared once the progress is gone.
		List<View> order = children(menu);
		File png = save();
		// the top panel, over the export panel while the progress shows, goes back under all
		m_driver.idleFor(3000);
		assertEquals(order, children(menu));
		assertEquals(new File(SystemOperations.getSaveFolderPath(m_driver.activity)), png.getParentFile());
		// The file decodes to exactly the edited pixels.
		assertArrayEquals(TouchRetouch4Lib.getPixels(), pixels(BitmapFactory.decodeFile(png.getPath())));

		segment(R.id.segmentedFormats, 0);
		segment(R.id.segmentedSize, 0);
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		jpeg.inJustDecodeBounds = true;
		// inJustDecodeBounds fills only the MIME type and size, without pixels.
		BitmapFactory.decodeFile(save().getPath(), jpeg);
		assertEquals("image/jpeg", jpeg.outMimeType);
		// 640 x 40, that is W / 2 and H / 2.
		assertEquals(W / 2, jpeg.outWidth);
		assertEquals(H / 2, jpeg.outHeight);
	}

	@Test
	public void sharesTheImageToTheChosenApp() throws Exception
	{
		ComponentName app = new ComponentName("com.example.share", "com.example.share.Post");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(m_driver.activity.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(m_driver.activity.getPackageManager()).addIntentFilterForActivity(app, filter);

		openExport();
		// the first item after Gallery
		((ViewGroup) view(R.id.items1)).getChildAt(1).performClick();
		// The start comes later, so it is polled; peek leaves it for getNextStartedActivity below.
		m_driver.waitFor(() -> shadowOf(m_driver.activity).peekNextStartedActivity() != null);

		Intent sent = shadowOf(m_driver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(app, sent.getComponent());
		// The shared stream must decode to the edited pixels.
		try (InputStream in = m_driver.activity.getContentResolver().openInputStream((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)))
		{
			assertArrayEquals(TouchRetouch4Lib.getPixels(), pixels(BitmapFactory.decodeStream(in)));
		}
	}

	@Test
	public void savedSettingsComeBackNextTime() throws Exception
	{
		openExport();
		// Turned on before choosing, so TIFF and the small size are kept for the next opening.
		view(R.id.saveSettings).performClick();
		segment(R.id.segmentedFormats, 2);
		segment(R.id.segmentedSize, 0);
		closeExport();

		openExport();
		assertEquals("TIFF", ((TextView) view(R.id.imgType)).getText().toString());
		// Half of 1280 x 80.
		assertEquals("640 x 40", ((TextView) view(R.id.imgRes)).getText().toString());
		File tiff = save();
		assertTrue(tiff.getName().endsWith(".tiff"));
		// ImageIO reads the TIFF's size here.
		assertEquals(W / 2, ImageIO.read(tiff).getWidth());
		assertEquals(H / 2, ImageIO.read(tiff).getHeight());
	}

	@Test
	public void aPageUsedAgainTakesTapsOnAllItsTargets()
	{
		// Gallery and 30 targets: four pages of nine, the last one partly filled; it is dropped
		// and comes back as the first page
		@SuppressWarnings("unchecked")
		ActivityResolver.ItemWithPriority<Intent>[] intents = new ActivityResolver.ItemWithPriority[30];
		for (int i = 0; i < intents.length; i++)
			intents[i] = new ActivityResolver.ItemWithPriority<>(new Intent(Intent.ACTION_SEND)
					.setComponent(new ComponentName("com.example.share", "App" + i)), "App" + i, 0);
		// Thirty targets plus Gallery make 31 items: three full pages of nine and a fourth with
		// four, so five slots on page 3 go unused.
		ExportWithAdapter adapter = new ExportWithAdapter(m_driver.activity, intents, null);
		FrameLayout pager = new FrameLayout(m_driver.activity);
		// Page 3 is made and dropped before page 0 is made, so page 0 must show and wire all nine
		// items again.
		adapter.destroyItem(pager, 3, adapter.instantiateItem(pager, 3));
		View page = (View) adapter.instantiateItem(pager, 0);
		// Three rows of three items, each visible and with a click listener.
		for (int row : new int[] {R.id.items1, R.id.items2, R.id.items3})
			for (int i = 0; i < 3; i++)
			{
				View item = ((ViewGroup) page.findViewById(row)).getChildAt(i);
				assertEquals(View.VISIBLE, item.getVisibility());
				assertTrue(item.hasOnClickListeners());
			}
	}
}
