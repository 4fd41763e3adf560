package com.sydetro.photoeditor.utils;

import java.io.File;

public class FileUtil {
	/**
	 * Deletes a file, or a directory with everything in it. Returns whether it is gone.
	 */
	public static boolean deleteDirectory(File dir) {
		// listFiles() gives null for a plain file. The results of deleting children are ignored.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return dir.delete();
	}
}
