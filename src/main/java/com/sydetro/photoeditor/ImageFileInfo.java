/*
 * Holds an image's display name, file path, decoded ImageOptions and a scale factor. It reports
 * the original and scaled pixel sizes and a file extension derived from the options' image type
 * code.
 */
package com.sydetro.photoeditor;

public class ImageFileInfo {
	
	final String name;
	final String image_path;
	/**
	 * Multiplies both dimensions. The result is truncated, so 1001 at scale 0.5 gives 500.
	 */
	final float scale;
	final ImageOptions options;

	private int m_exif_data;
	
	public ImageFileInfo(String name, String image_path, ImageOptions opt) {
		// A scale of 1 makes the scaled size equal the original size.
		this(name, image_path, opt, 1f);
	}

	public ImageFileInfo(String name, String image_path, ImageOptions opt, float scale) {
		this.name = name;
		this.image_path = image_path;
		this.scale = scale;
		options = opt;
	}

	public String getImageName() {
		return name;
	}
	
	public String getImagePath() {
		return image_path;
	}
	
	public int getOriginalWidth() { 
		return options.outWidth;
	}
	
	public int getOriginalHeight() {
		return options.outHeight;
	}

	public int getScaledWidth() {
		return (int) (options.outWidth * scale);
	}
	
	public int getScaledHeight() {
		return (int) (options.outHeight * scale);
	}
	
    public int getType() {
        return options.getImageType();
    }

    public String getExtension() {
        // The codes are those that ImagePicker.getImageOptions sets: 401 jpeg, 402 png, 403 tiff.
        // Raw (404), other (405) and unset types fall back to ".jpeg".
        switch (options.getImageType()) {
            case 401:
                return ".jpeg";
            case 402:
                return ".png";
            case 403:
                return ".tiff";
            default:
                return ".jpeg";
        }
    } 
}
