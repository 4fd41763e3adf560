/*
 * Accepts only regular files whose extension, in any case, is jpg, jpeg or png, or which
 * FileExtensions names as tiff or raw; directories and files without an extension are refused.
 */
package com.sydetro.imagepicker;

import com.sydetro.photoeditor.FileExtensions;
import com.sydetro.photoeditor.SystemOperations;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the image files the app opens: jpeg, png, tiff and raw.
 */
public class SupportedImageFilesFilter implements FileFilter
{
	@Override
	public boolean accept(File file)
	{
		if (!file.isFile())
			return false;
		String path = file.getPath();
		String extension = SystemOperations.getExtension(path).toLowerCase();
		return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
				|| FileExtensions.isTiffFile(path) || FileExtensions.isRawFile(path);
	}
}
