/*
 * Represents one image file on storage and produces its thumbnails in three sizes. Thumbnail file
 * paths are built from a static thumbnails folder, which must be set before any instance is
 * created. buildAndGetThumbnail either decodes an existing thumbnail file or decodes the original,
 * then crops or scales it and rotates it. It then queues the result on one shared background
 * thread that writes it as a JPEG. Per-size existence flags and in-memory drawables are kept per
 * instance and accessed under the instance lock.
 */
package com.sydetro.imagepicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.touchretouch4.TouchRetouch4Lib;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GalleryImage {
	private static final String SMALL_THUMB_PREFIX = "S_";
	private static final String MEDIUM_THUMB_PREFIX = "M_";
	private static final String LARGE_THUMB_PREFIX = "L_";
	/**
	 * Indexed by the THUMB_SIZE_* values, because sizeToIndex returns its argument unchanged, so
	 * the order small, medium, large must match those constants.
	 */
	private static final String[] SIZE_PREFIXES = { SMALL_THUMB_PREFIX, MEDIUM_THUMB_PREFIX, LARGE_THUMB_PREFIX };

	public static final int THUMB_SIZE_SMALL = 0;
	public static final int THUMB_SIZE_MEDIUM = 1;
	public static final int THUMB_SIZE_LARGE = 2;

	public static final int THUMB_SUPPORTED_SIZES_COUNT = 3;

	private static final BitmapFactory.Options read_header_options = new BitmapFactory.Options();
	static {
		read_header_options.inJustDecodeBounds = true;
	}
	/**
	 * Shared by every instance; both decode paths in buildAndGetThumbnail set inSampleSize and
	 * inBitmap before use, so the initial value of 8 is always overwritten.
	 */
	private final static BitmapFactory.Options decompress_options = new BitmapFactory.Options();
	static {
		decompress_options.inSampleSize = 8; /* todo required heuristic */
	};

	private final String name;
	private final String full_path;
	private final String folder_path;
	private final long last_modified;
	// thumbnail path and available/not available flag and recycled flag
	private ImageOptions options;

	private final BitmapDrawable[] thumb_drawables;
	/**
	 * Boxed so that null means the disk has not been checked yet for that size.
	 */
	private final Boolean[] thumb_exists;
	private final String thumb_name;
	private static String thumbs_folder_path;
	private static CompressThread compress_thread;

	public GalleryImage(String folder, File image) {
		folder_path = folder;
		name = image.getName();
		full_path = folder + "/" + name;
		last_modified = image.lastModified();
		// thumbs_folder_path must already be set through setThumbsFolderPath, since
		// createThumbUniqueName reads its length.
		thumb_name = createThumbUniqueName(thumbs_folder_path, full_path);

		thumb_drawables = new BitmapDrawable[SIZE_PREFIXES.length];
		thumb_exists = new Boolean[SIZE_PREFIXES.length];
	}

	/**
	 * Flattens the original path into one file name, for example "/sdcard/DCIM/a.jpg" becomes
	 * ".sdcard.DCIM.a.jpg.jpg"; when the folder and path lengths plus 5 reach 254, the path's
	 * hashCode is used instead, which may be negative.
	 */
	private static String createThumbUniqueName(String dest_folder, String orig_path) {
		String unique_name;
		if ((dest_folder.length() + orig_path.length() + 5) < 254)
			unique_name = orig_path.replace("/", ".") + ".jpg";
		else
			unique_name = orig_path.hashCode() + ".jpg";
		return unique_name;
	}

	public String getFullPath() {
		return full_path;
	}

	public String getFolderPath() {
		return folder_path;
	}

	public String getName() {
		return name;
	}

	public long lastModified() {
		return last_modified;
	}

	/**
	 * Reports the width as displayed: a stored 4000x3000 image with rotation 90 or 270 returns
	 * 3000; -1 means the image options could not be read.
	 */
	public int getOriginalWidth(Activity activity) {
		ensureImageOptions(activity);
		int result;
		if (options == null) {
			result = -1;
		} else {
			switch (options.rotation) {
			case 90:
			case 270:
				result = options.outHeight;
				break;
			default:
				result = options.outWidth;
				break;
			}
		}
		return result;
	}

	public int getOriginalHeight(Activity activity) {
		ensureImageOptions(activity);
		int result;
		if (options == null) {
			result = -1;
		} else {
			switch (options.rotation) {
			case 90:
			case 270:
				result = options.outWidth;
				break;
			default:
				result = options.outHeight;
				break;
			}
		}
		return result;
	}

	/**
	 * The size constants double as array indexes, so this and indexToSize are identity mappings.
	 */
	private static int sizeToIndex(int size) {
		return size;
	}

	private static int indexToSize(int index) {
		return index;
	}

	public static void setThumbsFolderPath(String path) {
		thumbs_folder_path = path;
	}

	public String getThumbPath(int size) {
		return thumbs_folder_path + "/" + SIZE_PREFIXES[sizeToIndex(size)] + thumb_name;
	}

	/**
	 * The first answer per size is remembered, so later calls never touch the disk; a thumbnail
	 * file counts only if it is not older than the original.
	 */
	public synchronized boolean isThumbExist(int size) {
		final int index = sizeToIndex(size);
		Boolean exists = thumb_exists[index];
		if (exists != null)
			return exists;
		final String path = getThumbPath(size);
		final File thumb = new File(path);
		exists = thumb.exists() && thumb.lastModified() >= last_modified;
		thumb_exists[sizeToIndex(size)] = exists;
		return exists;
	}

	public synchronized boolean isThumbCacheExists(int size) {
		return thumb_drawables[sizeToIndex(size)] != null;
	}

	/**
	 * The previous bitmap for this size is recycled, so any caller still holding the old drawable
	 * will find it recycled, which getThumbCache detects.
	 */
	public synchronized BitmapDrawable setThumbCache(Resources res, Bitmap thumb, int size) {
		final int index = sizeToIndex(size);
		BitmapDrawable drawable = thumb_drawables[index];
		if (drawable != null && drawable.getBitmap() != null)
			drawable.getBitmap().recycle();
		drawable = new BitmapDrawable(res, thumb);
		thumb_drawables[index] = drawable;
		return drawable;
	}

	/**
	 * Entries whose bitmap is missing or recycled are dropped and reported as null so the caller
	 * rebuilds them.
	 */
	public synchronized BitmapDrawable getThumbCache(int thumb_size) {
		final int thumb_index = sizeToIndex(thumb_size);
		BitmapDrawable cached = thumb_drawables[thumb_index];
		if (cached != null && (cached.getBitmap() == null || cached.getBitmap().isRecycled())) {
			thumb_drawables[thumb_index] = null;
			return null;
		}
		return thumb_drawables[thumb_index];
	}

	/**
	 * Loaded once and kept; if the lookup returns null it is retried on the next call.
	 */
	private void ensureImageOptions(Activity activity) {
		if (options == null) {
			options = ImagePicker.getImageOptions(activity, full_path);
			if (options != null) {
				options.rotation = SystemOperations.getImageRotation(activity, full_path);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Bitmap buildAndGetThumbnail(Activity activity, CacheManager cache_manager, int max_width, int max_height,
			int thumb_size) {
		/*
		 * If thumb exist, decode it. If don't, decode original bitmap and build
		 * thumbnail somehow. Rotate it according to the image rotation.
		 * Compress thumbnail after building it and save it.
		 */
		Bitmap thumb = null;
		if (isThumbExist(thumb_size)) {
			if (CacheManager.isPreHoneycomb()) {
				thumb = cache_manager.decodeFile(getThumbPath(thumb_size));
			} else {
				// The stored thumbnail is already small, so it is decoded at full resolution,
				// reusing a bitmap from the cache manager as the target.
				decompress_options.inSampleSize = 1;
				decompress_options.inBitmap = cache_manager.getReusableBitmap();
				thumb = cache_manager.decodeFile(getThumbPath(thumb_size), decompress_options);
			}
		} else {
			final String original = full_path;
			ensureImageOptions(activity);
			if (options == null || options.getImageType() == -1)
				return null;
			final int w = options.outWidth;
			final int h = options.outHeight;
			// Integer division picks the sample size: a 4000x3000 original with a 200x200 box
			// gives min(20, 15) = 15; an original smaller than the box gives 0, raised to 1.
			decompress_options.inSampleSize = Math.round(Math.max(Math.min(w / max_width, h / max_height), 1));
			// The original is decoded into a new bitmap, not the reusable one left from a thumb.
			decompress_options.inBitmap = null;

			// types 401 and 402 are decoded by BitmapFactory, the rest by the native library
			boolean nativeThumb = options.getImageType() != 401 && options.getImageType() != 402;

			if (!nativeThumb) {
				final Bitmap org = cache_manager.decodeFile(original, decompress_options);
				if (org == null) {
					SystemOperations.d("Cannot create bitmap. File : " + original);
					return null;
				}
				float org_w = org.getWidth();
				float org_h = org.getHeight();
				if (org_w < 1 || org_h < 1)
					return null;
				// Images with an aspect ratio above 2 are center-cropped to the box: 1000x300 into
				// 200x200 gives x 400, y 50, size 200x200.
				if (Math.max(org_w, org_h) / Math.min(org_w, org_h) > 2) {
					/* crop around center */
					final int x = Math.max(0, (int) ((org_w - max_width) / 2f));
					final int y = Math.max(0, (int) ((org_h - max_height) / 2f));
					final int width = (int) Math.min(org_w, max_width);
					final int height = (int) Math.min(org_h, max_height);
					thumb = cache_manager.createCroppedBitmap(org, x, y, width, height);
				} else {
					// k is the smaller ratio, so one side fits the box and the other may exceed
					// it: 800x600 into 200x200 gives k 3 and a 266x200 thumbnail.
					final float k = Math.max(Math.min(org_w / max_width, org_h / max_height), 1);
					if (k == 1) {
						thumb = org; /* Thumb has original size */
					} else {
						final int thumb_w = (int) Math.max(org_w / k, 1);
						final int thumb_h = (int) Math.max(org_h / k, 1);
						thumb = cache_manager.createScaledBitmap(org, thumb_w, thumb_h);
					}
				}
				// The decoded original is recycled only when a separate thumbnail bitmap was made
				// from it.
				if (thumb != org) {
					org.recycle();
				}
				if (thumb == null) {
					return null;
				}
			} else {
				// The scale is the reciprocal of the sample size, e.g. a sample size of 4 gives
				// 0.25.
				final float scale = 1.0f / decompress_options.inSampleSize;
				thumb = TouchRetouch4Lib.buildThumbnail(cache_manager, original, w, h, scale, options.rotation,
						options.getImageType(), options);

				if (thumb == null) {
					return null;
				}
			}

			// Rotation is applied after building, and the unrotated bitmap is recycled.
			if (options.rotation > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(options.rotation);
				final Bitmap rot = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, false);
				thumb.recycle();
				thumb = rot;
			}

			// One thread, started on the first built thumbnail, serves every instance.
			if (compress_thread == null) {
				compress_thread = new CompressThread();
				compress_thread.start();
			}
			// The same bitmap is returned to the caller while it waits in the queue; compress
			// locks it and skips it if it was recycled in the meantime.
			compress_thread.add(getThumbPath(thumb_size), thumb);
		}
		return thumb;
	}

	/**
	 * 
	 * Asynchronously compresses and writes bitmap to file.
	 *
	 */
	private static class CompressThread extends Thread {
		/**
		 * Pooled holder for one pending write, reused through get and free.
		 */
		private static class Item {
			String path;
			Bitmap b;
		}

		private Queue<Item> queue = new ConcurrentLinkedQueue<Item>();
		private Stack<Item> pool = new Stack<Item>();

		@Override
		public void run() {
			// The loop polls every 100 ms and never exits; the queue is a concurrent one and items
			// are taken from the pool under this thread's lock, as callers on several threads add.
			while (true) {
				if (queue.isEmpty()) {
					sleepms(100);
					continue;
				}
				final Item item = queue.poll();
				compress(item.path, item.b);
				free(item);
			}
		}

		/**
		 * Called from thumbnail-building threads; the item is taken from the pool, filled, then
		 * queued.
		 */
		public void add(String path, Bitmap b) {
			final Item item = get();
			item.path = path;
			item.b = b;
			queue.add(item);
		}

		/**
		 * Writes JPEG at quality 70; any failure is printed and the item is still returned to the
		 * pool by run.
		 */
		private void compress(String path, Bitmap b) {
			try {
				synchronized (b) {
					if (b.isRecycled() == false) {
						FileOutputStream os = new FileOutputStream(path);
						try {
							b.compress(Bitmap.CompressFormat.JPEG, 70, os);
						} finally {
							os.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private synchronized Item get() {
			return pool.isEmpty() ? new Item() : pool.pop();
		}

		private void free(final Item item) {
			pool.add(item);
		}

		private void sleepms(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
