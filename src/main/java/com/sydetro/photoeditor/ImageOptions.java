package com.sydetro.photoeditor;

import android.graphics.BitmapFactory;

/**
 * Decoding options with the file's extension, its EXIF rotation in degrees and its type code
 * (401 jpeg, 402 png, 403 tiff, 404 raw, 405 other; -1 while unknown).
 */
public class ImageOptions extends BitmapFactory.Options {
	/**
	 * Being BitmapFactory.Options, this also carries outWidth, outHeight and inSampleSize through
	 * decoding.
	 */
	public String extension;
	public int rotation;

	/**
	 * The value stays -1 until setImageType is called.
	 */
	private int m_image_type = -1;

	public int getImageType() {
		return m_image_type;
	}

	public void setImageType(int image_type) {
		m_image_type = image_type;
	}
}
