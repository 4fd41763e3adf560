/*
 * Holds one folder's images as GalleryImage entries, its name being the last part of the path, and
 * builds the small thumb of its first image on request; the thumb is cached on that image, so
 * later calls return at once.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;

/**
 * One folder of images, listed by name.
 */
public class GalleryAlbum {
	private final String path;
	private final String name;
	private final long modified_date;
	private final GalleryImage[] images;

	public GalleryAlbum(String path, File[] image_files, long modified_date) {
		this.path = path;
		this.name = new File(path).getName();
		this.modified_date = modified_date;
		// The caller's array is sorted in place, and File compares by path, so index i in getImage
		// and getImageFile follows that order.
		Arrays.sort(image_files);
		images = new GalleryImage[image_files.length];
		for (int i = 0; i < image_files.length; i++)
			images[i] = new GalleryImage(path, image_files[i]);
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getModifiedDate() {
		return modified_date;
	}

	public int getImagesCount() {
		return images.length;
	}

	public GalleryImage getImage(int index) {
		return images[index];
	}

	public File getImageFile(int index) {
		return new File(images[index].getFullPath());
	}

	/**
	 * Builds the small thumb of the first image, which the albums grid shows.
	 */
	public void buildThumbnail(Activity activity, CacheManager cache_manager, int max_width, int max_height) {
		// The album must hold at least one image here.
		GalleryImage image = images[0];
		if (image.getThumbCache(GalleryImage.THUMB_SIZE_SMALL) != null)
			return;
		Bitmap thumb = image.buildAndGetThumbnail(activity, cache_manager, max_width, max_height,
				GalleryImage.THUMB_SIZE_SMALL);
		if (thumb != null)
			image.setThumbCache(activity.getResources(), thumb, GalleryImage.THUMB_SIZE_SMALL);
	}
}
