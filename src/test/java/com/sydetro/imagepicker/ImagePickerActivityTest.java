/*
 * Robolectric tests of the image picker and its gallery, cache and thumbnail helpers. setUp writes
 * two images and a text file into a Beach folder under DCIM and one image into Pictures/Party,
 * giving two albums. waitFor alternates real sleeps with virtual main-looper time, so background
 * work and the callbacks it posts both get to run. The tests cover picking through albums and
 * pages, scanning, freeing cached bitmaps, the camera result after recreation, and TIFF and
 * undecodable raw thumbnails.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sydetro.touchretouch4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    private File m_beach;

    @Before
    public void setUp() throws Exception {
        // The device's memory class: the host's heap, which this JVM shares with the app.
        Context c = RuntimeEnvironment.getApplication();
        // maxMemory is in bytes; shifting by 20 gives megabytes.
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryClass((int) (Runtime.getRuntime().maxMemory() >> 20));
        m_beach = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Beach");
        // Left half red, right half black, so later tests can check pixels by side.
        image(new File(m_beach, "b.png"), "png", 64, 48);
        image(new File(m_beach, "a.jpg"), "jpg", 64, 48);
        new File(m_beach, "notes.txt").createNewFile();
        image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Party/c.png"),
                "png", 64, 48);
    }

    /** Left half red, right half black. */
    private static void image(File f, String format, int w, int h) throws Exception {
        // Creates the album folder, such as Pictures/Party, before ImageIO writes into it.
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w / 2; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, 0xFF0000);
        ImageIO.write(img, format, f);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 25 ms real sleep and 50 ms of looper time; the final assert fails if
        // the condition still does not hold.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as a tap; the 500 ms idle runs the
        // handlers it posts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static ActivityController<ImagePickerActivity> start() {
        // As MainActivity.openPictureFromLibrary asks for an image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertEquals(ImagePickerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup();
    }

    @Test
    public void picksAnImageFromAnAlbumAndReopensTheAlbum() throws Exception {
        final ImagePickerActivity activity = start().get();
        final ViewSwitcher switcher = activity.findViewById(R.id.mainSwitcher);
        final GridView albums = activity.findViewById(R.id.gridviewAlbums);
        // Both albums are listed, each with its first image's thumbnail.
        waitFor(() -> albums.getChildCount() == 2
                && ((ImageView) albums.getChildAt(0).findViewById(R.id.albumFirstImage)).getDrawable() != null
                && ((ImageView) albums.getChildAt(1).findViewById(R.id.albumFirstImage)).getDrawable() != null);
        // The album order is not fixed, so Beach's index is looked up by name.
        int beach = ((AlbumsAdapter) albums.getAdapter()).getAlbum(0).getName().equals("Beach") ? 0 : 1;

        // Opening an album shows its two images, not the text file.
        albums.performItemClick(albums.getChildAt(beach), beach, 0);
        View thumbnails = activity.findViewById(R.id.viewAlbumThumbnails);
        assertEquals(thumbnails, switcher.getCurrentView());
        assertEquals("Beach", ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        // notes.txt is not counted.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridviewImages)).getCount());

        activity.findViewById(R.id.btnBigThumbs).performClick();
        shadowOf(getMainLooper()).idle();
        final ViewPager pager = activity.findViewById(R.id.pagerThumbsPreview);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());

        // Back from the thumbnails returns to the album list, and the album can be opened again.
        activity.onBackPressed();
        assertEquals(albums, switcher.getCurrentView());
        albums.performItemClick(albums.getChildAt(beach), beach, 0);
        assertEquals(thumbnails, switcher.getCurrentView());

        // A tap on the first page returns the first image by name.
        View page = null;
        // Finds the page by its imageIndexTag instead of by child order.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag(R.id.imageIndexTag)))
                page = pager.getChildAt(i);
        tap(page);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected a.jpg shows that a.jpg comes first in Beach, ahead of b.png; the path is
        // canonical to match the returned URI.
        assertEquals(Uri.fromFile(new File(m_beach.getCanonicalPath(), "a.jpg")),
                shadowOf(activity).getResultIntent().getData());

        // A new picker opens straight on the album picked last time.
        ImagePickerActivity next = start().get();
        assertEquals(next.findViewById(R.id.viewAlbumThumbnails),
                ((ViewSwitcher) next.findViewById(R.id.mainSwitcher)).getCurrentView());
        assertEquals("Beach", ((TextView) next.findViewById(R.id.txtHeader)).getText().toString());

        // Once the album holds no image, the picker opens on the album list instead.
        new File(m_beach, "a.jpg").delete();
        new File(m_beach, "b.png").delete();
        // With both images gone, Beach has nothing to show, so the picker falls back to the album
        // list.
        ImagePickerActivity last = start().get();
        assertEquals(last.findViewById(R.id.gridviewAlbums),
                ((ViewSwitcher) last.findViewById(R.id.mainSwitcher)).getCurrentView());
        assertTrue(((GridView) last.findViewById(R.id.gridviewAlbums)).getAdapter() != null);
    }

    @Test
    public void scansIntoAThumbnailsFolderNotMadeYet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "thumbs");
        // The folder does not exist yet; the scan must still finish.
        GalleryImage.setThumbsFolderPath(folder.getPath());
        GalleryScanner scanner = new GalleryScanner(activity, new CacheManager(activity), folder.getPath(), 100, 100);
        scanner.setContentFilter(new SupportedImageFilesFilter());
        final List<GalleryAlbum> albums = scanner.scan();
        // The list is read under its lock while waiting for the two albums, Beach and Party.
        waitFor(() -> { synchronized (albums) { return albums.size() == 2; } });
    }

    @Test
    public void decodesAndKeepsShownThumbnailsWithTheHeapPastHalf() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A memory class of 1 MB: the heap in use is always past half of it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        // The manager is built after the memory class is set.
        CacheManager manager = new CacheManager(activity);
        ImageView v = new ImageView(activity), w = new ImageView(activity);
        BitmapDrawable a = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
        BitmapDrawable b = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
        // Each view shows its own bitmap.
        manager.setImageDrawable(v, a);
        manager.setImageDrawable(w, b);
        // Every thumbnail is shown, so none can be freed: the decode still ends.
        decode(manager);
        // v shows b as w does, then nothing: a is freed, b that w still shows is kept.
        manager.setImageDrawable(v, b);
        manager.setImageDrawable(v, null);
        decode(manager);
        // a is shown by no view any more, so the decode freed it.
        assertTrue(a.getBitmap().isRecycled());
        assertFalse(b.getBitmap().isRecycled());
    }

    private void decode(final CacheManager manager) throws Exception {
        // The decode runs on its own thread with a 5 s join, so a hang fails the test instead of
        // blocking it.
        Thread t = new Thread(() -> manager.decodeFile(new File(m_beach, "a.jpg").getPath()));
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    /** The picker is made anew (a turn of the device) while the camera app is open. */
    @Test
    public void returnsThePhotoTakenWithTheCameraAfterThePickerIsMadeAnew() throws Exception {
        ActivityController<ImagePickerActivity> controller = start();
        controller.get().findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The capture request names the output file by its EXTRA_OUTPUT URI.
        Uri photo = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test writes the photo itself.
        image(new File(photo.getPath()), "jpg", 64, 48);

        // The result goes to the new instance, so the photo URI has to outlive recreation.
        final ImagePickerActivity activity = controller.recreate().get();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void buildsTiffThumbnailsAndNoneOfUndecodableRaw() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryImage.setThumbsFolderPath(activity.getFilesDir().getPath());
        CacheManager manager = new CacheManager(activity);
        File tiff = new File(m_beach, "d.tif");
        image(tiff, "tiff", 400, 300);
        // Sampled by 3 to cover 100 x 100.
        Bitmap thumb = new GalleryImage(m_beach.getPath(), tiff).buildAndGetThumbnail(activity, manager, 100, 100, 0);
        // 400 / 3 = 133 and 300 / 3 = 100, so the short side still covers 100.
        assertEquals(133, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        // x = 10 lies in the red left half; x = 120 is past 133 / 2 and lies in the black half.
        assertEquals(Color.RED, thumb.getPixel(10, 50));
        assertEquals(Color.BLACK, thumb.getPixel(120, 50));

        File raw = new File(m_beach, "e.dng");
        Files.write(raw.toPath(), "not an image".getBytes());
        // A .dng file holding only text yields no thumbnail.
        assertNull(new GalleryImage(m_beach.getPath(), raw).buildAndGetThumbnail(activity, manager, 100, 100, 0));
    }
}
