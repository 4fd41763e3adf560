/*
 * Finds folders of images on external storage on a background thread, turns each into a
 * GalleryAlbum, builds its thumbnail and notifies a listener. A scan first revisits the folders
 * saved in an albums list file inside the thumbnails folder, then walks several storage roots
 * recursively. It rewrites that list file with each album found. Most state lives in static fields
 * that the constructor resets and the scan thread reads; suspend, resume and release flags are
 * checked between folders. After a complete scan, files in the thumbnails folder that match no
 * scanned image are deleted.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryScanner {
	/**
	 * Keyed by canonical folder path, so a folder reached both from the list file and from a root
	 * walk becomes an album again only if it was modified since.
	 */
	private static HashMap<String, GalleryAlbum> m_path_album_map;
	private static HashMap<String, List<String>> m_image_thumbnail_map;
	/**
	 * Reverse map from thumbnail path to image path, consulted by notInUse when pruning the
	 * thumbnails folder.
	 */
	private static HashMap<String, String> m_thumbnail_image_map;
	private static String THUMBNAILS_FOLDER;
	private static final String ALBUMS_LIST_FILE_NAME = "albums";
	private static String ALBUMS_LIST_FULL_PATH;

	private static final String APP_CACHE_FOLDER = "cache";
	private static boolean release_resources;
	private static boolean suspend_thread;
	private static Activity m_activity;
	private CacheManager m_cache_manager;
	private FileFilter m_gallery_content_filter;
	private OnChangeListener m_on_change_listener;
	private int max_thumb_w;
	private int max_thumb_h;

	public static String ANDROID = "Android";
	private static final String PRELOAD = "/preload";
	private static final String EFS = "/efs";
	private static final String CONFIG = "/config";
	private static final String CACHE = "/cache";
	private static final String ACCT = "/acct";
	private static final String D = "/d";
	private static final String ETC = "/etc";
	private static final String FACTORY = "/factory";
	private static final String SYSTEM = "/system";
	private static final String SYS = "/sys";
	private static final String SBIN = "/sbin";
	private static final String PROC = "/proc";
	private static final String LIB = "/lib";
	private static final String DATA = "/data";
	private static final String ROOT = "/root";
	private static final String DEV = "/dev";
	/**
	 * Resolves to external storage "/Android/data", which the black list skips.
	 */
	private static final String ANDROID_DATA;
	static {
		final File external = Environment.getExternalStorageDirectory();
		File folder = buildPath(external, ANDROID, "data");
		ANDROID_DATA = folder.getAbsolutePath();

	}

	/**
	 * Holds canonical paths so they compare equal to getCanonicalPath results; entries whose
	 * canonical path cannot be resolved are left out.
	 */
	private static List<String> black_list = new ArrayList<String>();
	static {
		final String[] folders = { EFS, PRELOAD, CONFIG, CACHE, ACCT, D, ETC, FACTORY, SYSTEM, SYS, SBIN, PROC, LIB,
				DATA, ROOT, DEV, ANDROID_DATA };
		for (int i = 0, folder_count = folders.length; i < folder_count; ++i) {
			final String path = GalleryScanner.getCanonicalPath(folders[i]);
			if (path != null)
				black_list.add(path);
		}
	}

	/**
	 * With a null base the first segment starts a relative path, so buildPath(null, "a", "b")
	 * gives "a/b".
	 */
	private static File buildPath(File base, String... segments) {
		File cur = base;
		for (String segment : segments) {
			if (cur == null) {
				cur = new File(segment);
			} else {
				cur = new File(cur, segment);
			}
		}
		return cur;
	}

	/**
	 * Resets the shared static maps and flags, so creating a scanner discards any earlier
	 * scanner's state; the thumbnails folder should be canonical to be skipped by isInBlackList
	 * and to match the paths checked in notInUse.
	 */
	public GalleryScanner(final Activity activity, final CacheManager cache_manager, final String thumbnails_folder,
			int max_thumb_w, int max_thumb_h) {
		m_activity = activity;
		m_cache_manager = cache_manager;
		THUMBNAILS_FOLDER = thumbnails_folder;
		ALBUMS_LIST_FULL_PATH = THUMBNAILS_FOLDER + "/" + ALBUMS_LIST_FILE_NAME;
		m_path_album_map = new HashMap<String, GalleryAlbum>();
		m_image_thumbnail_map = new HashMap<String, List<String>>();
		m_thumbnail_image_map = new HashMap<String, String>();
		release_resources = false;
		suspend_thread = false;
		this.max_thumb_w = max_thumb_w;
		this.max_thumb_h = max_thumb_h;
	}

	public static interface OnChangeListener {
		public void galleryUpdated();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		m_on_change_listener = listener;
	}

	public void setContentFilter(FileFilter filter) {
		m_gallery_content_filter = filter;
	}

	/**
	 * The default filter accepts every entry, subfolders included.
	 */
	private FileFilter getContentFilter() {
		if (m_gallery_content_filter == null) {
			m_gallery_content_filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return true;
				}
			};
		}
		return m_gallery_content_filter;
	}

	/**
	 * Scans the whole gallery in a background thread.
	 * 
	 * @return List<GalleryAlbum> that is filled with albums as they are found
	 */
	public List<GalleryAlbum> scan() {
		final List<GalleryAlbum> albums = new ArrayList<GalleryAlbum>();
		new Thread() {
			@Override
			public void run() {
				performScan(albums);
			};
		}.start();
		return albums;
	}

	private void performScan(List<GalleryAlbum> albums) {
		/*
		 * If we have the cached albums list file, scan all folders from it
		 * first. Then scan the document roots. Each found album is written to
		 * the rewritten albums list file.
		 */
		File albums_list_file = new File(ALBUMS_LIST_FULL_PATH);
		// A missing list file is printed and yields an empty list.
		List<File> albums_list = getAlbumsList(albums_list_file);
		// Opened for overwrite only after reading, so the rewritten file lists just the albums
		// found in this run.
		OutputStreamWriter writer = getStreamWriter(albums_list_file);
		// Saved folders are scanned without subfolders; their children are reached by the root
		// walk.
		for (File album : albums_list) {
			if (areResourcesReleased()) {
				closeWriter(writer);
				return;
			}
			scan(album, albums, false, writer);
		}
		// The roots overlap, as DCIM lies under external storage, so folders are visited more than
		// once and the album map skips unchanged ones.
		File[] roots = { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				null
		};
		// The last slot is the external storage directory on API 17 and above, otherwise the first
		// filesystem root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			roots[roots.length - 1] = Environment.getExternalStorageDirectory();
		} else {
			roots[roots.length - 1] = File.listRoots()[0];
		}
		for (File root : roots) {
			if (areResourcesReleased()) {
				closeWriter(writer);
				return;
			}
			scan(root, albums, true, writer);
		}
		closeWriter(writer);
		// Reached only after a complete scan; an early return for release skips pruning, so a
		// partial scan deletes nothing.
		removeUnusedThumbnails();
	}

	private List<File> getAlbumsList(File albums_list) {
		List<File> albums = new ArrayList<File>();
		try {
			Reader file_reader = new FileReader(albums_list);
			BufferedReader reader = new BufferedReader(file_reader);
			String dir_path;
			try {
				// One canonical folder path per line; folders that no longer exist are dropped.
				while ((dir_path = reader.readLine()) != null) {
					File dir = new File(dir_path);
					if (dir.exists())
						albums.add(dir);
				}
			} finally {
				reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return albums;
	}

	private OutputStreamWriter getStreamWriter(File f) {
		OutputStreamWriter writer = null;
		try {
			// The thumbnails folder may not exist yet.
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f, false);
			writer = new OutputStreamWriter(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return writer;
	}

	private void closeWriter(Writer writer) {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void appendAlbumsListFile(OutputStreamWriter writer, String canonical_dir_path) {
		try {
			writer.write(canonical_dir_path + '\n');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scan(File dir, List<GalleryAlbum> albums, boolean scan_subfolders, OutputStreamWriter writer) {
		// Blocks while suspended, so a suspended scan stops at the next folder.
		waitUntilResumed();
		if (areResourcesReleased() || !dir.isDirectory() || albums == null) {
			return;
		}
		if (isInBlackList(dir))
			return;
		String dir_canonical_path = getCanonicalPath(dir);
		if (dir_canonical_path == null)
			return;
		GalleryAlbum album = m_path_album_map.get(dir_canonical_path);
		long dir_modified_date = dir.lastModified();
		// if is not exists yet
		boolean not_exists;
		// A folder becomes an album again when it is new or its modification time is later than
		// the album's stored date.
		if (album == null || dir_modified_date > album.getModifiedDate()) {
			not_exists = true;
		} else {
			not_exists = false;
		}
		if (not_exists) {
			File[] images = dir.listFiles(getContentFilter());
			if (images != null && images.length > 0) {
				addAlbumToGallery(albums, dir_canonical_path, dir_modified_date, images, writer);
			}
		}
		// Subfolders are walked even when this folder was unchanged or had no matching files;
		// black-listed folders return earlier and are never descended.
		if (scan_subfolders && !areResourcesReleased()) {
			File[] folders = dir.listFiles();
			if (folders != null) {
				for (File f : folders) {
					if (f.isDirectory()) {
						scan(f, albums, true, writer);
					}
				}
			}
		}
	}

	/**
	 * Order matters: the list file entry and map entry come first, then the thumbnail paths, then
	 * the thumbnail is built on the scan thread, and finally the album is added and the listener
	 * runs, still on the scan thread.
	 */
	private void addAlbumToGallery(List<GalleryAlbum> albums, String dir_canonical_path, long dir_modified_date,
			File[] images, OutputStreamWriter writer) {
		GalleryAlbum album = new GalleryAlbum(dir_canonical_path, images, dir_modified_date);
		appendAlbumsListFile(writer, dir_canonical_path);
		m_path_album_map.put(dir_canonical_path, album);
		mapImagesToThumbnailsPaths(album);
		album.buildThumbnail(m_activity, m_cache_manager, max_thumb_w, max_thumb_h);
		synchronized (albums) {
			albums.add(album);
			if (m_on_change_listener != null)
				m_on_change_listener.galleryUpdated();
		}
	}

	/**
	 * Builds an album without touching the maps or building a thumbnail; returns null when the
	 * path is not a directory.
	 */
	public static GalleryAlbum createAlbum(String dir_path, FileFilter filter) {
		File dir = new File(dir_path);
		GalleryAlbum album;
		if (dir.exists() && dir.isDirectory()) {
			String dir_canonical_path = getCanonicalPath(dir);
			album = new GalleryAlbum(dir_canonical_path, dir.listFiles(filter), dir.lastModified());
		} else {
			album = null;
		}
		return album;
	}

	private void waitUntilResumed() {
		// Polls every 500 ms.
		while (isThreadSuspended()) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized boolean isThreadSuspended() {
		return suspend_thread;
	}

	public synchronized void suspendThread() {
		suspend_thread = true;
	}

	public synchronized void resumeThread() {
		suspend_thread = false;
	}

	/**
	 * Clears the suspend flag so a waiting scan thread wakes and sees the release.
	 */
	public synchronized void releaseResources() {
		suspend_thread = false;
		release_resources = true;
	}

	public synchronized boolean areResourcesReleased() {
		// Once released, each check also empties the maps; a scan thread still between two checks
		// finds nothing in them and stops at the next check.
		return release_resources ? release() : false;
	}

	private boolean release() {
		m_path_album_map = new HashMap<String, GalleryAlbum>();
		m_image_thumbnail_map = new HashMap<String, List<String>>();
		return true;
	}

	/**
	 * Only the first occurrence of an image path fills both maps; notInUse matches
	 * THUMBNAILS_FOLDER plus a file name against these getThumbPath results, so GalleryImage's
	 * thumbs folder must be the same string.
	 */
	private void mapImagesToThumbnailsPaths(GalleryAlbum album) {
		int length = album.getImagesCount();
		for (int i = 0; i < length; i++) {
			GalleryImage image = album.getImage(i);
			String key = image.getFullPath();
			List<String> values = m_image_thumbnail_map.get(key);
			if (values == null) {
				String thumb_small = image.getThumbPath(GalleryImage.THUMB_SIZE_SMALL);
				String thumb_medium = image.getThumbPath(GalleryImage.THUMB_SIZE_MEDIUM);
				String thumb_large = image.getThumbPath(GalleryImage.THUMB_SIZE_LARGE);
				ArrayList<String> thumbs = new ArrayList<String>();
				thumbs.add(thumb_small);
				thumbs.add(thumb_medium);
				thumbs.add(thumb_large);
				m_image_thumbnail_map.put(key, thumbs);
				/*
				 * create map thumbnails to original image, to know for each
				 * thumbnail if it already used
				 */
				m_thumbnail_image_map.put(thumb_small, key);
				m_thumbnail_image_map.put(thumb_medium, key);
				m_thumbnail_image_map.put(thumb_large, key);
			}
		}
	}

	/**
	 * Skips black-listed system folders, hidden folders starting with ".", any folder named
	 * "cache" in any case, and the thumbnails folder itself.
	 */
	private boolean isInBlackList(File folder) {
		boolean result = false;
		String canonical_path = getCanonicalPath(folder);
		if (canonical_path != null) {
			if (black_list.contains(canonical_path)) {
				result = true;
			} else {
				String name = folder.getName();
				if (name.startsWith(".") || name.equalsIgnoreCase(APP_CACHE_FOLDER)) {
					result = true;
				} else if (canonical_path.equalsIgnoreCase(THUMBNAILS_FOLDER)) {
					result = true;
				}
			}
		}
		return result;
	}

	public static String getCanonicalPath(String path) {
		return getCanonicalPath(new File(path));
	}

	/**
	 * Returns null on failure, and callers treat null as a folder to skip.
	 */
	public static String getCanonicalPath(File path) {
		String canonical_path;
		try {
			canonical_path = path.getCanonicalPath();
		} catch (Exception e) {
			canonical_path = null;
			e.printStackTrace();
		}
		return canonical_path;
	}

	/**
	 * Method compares thumbnails to original images. If some thumbnail has no
	 * original image (deleted, renamed, unknown, etc.) then it considered
	 * unused and deleted.
	 */
	private static void removeUnusedThumbnails() {
		// Paths are rebuilt from THUMBNAILS_FOLDER and each file name so they compare as strings
		// with the reverse map.
		File[] thumbs = getThumbnailsFolderContent();
		int length = thumbs.length;
		int deleted_count = 0;
		long current_time_ms = System.currentTimeMillis();
		for (int i = 0; i < length; i++) {
			if (notInUse(THUMBNAILS_FOLDER + "/" + thumbs[i].getName()) && thumbs[i].delete()) {
				deleted_count++;
			}
		}
		long deletion_time_ms = System.currentTimeMillis() - current_time_ms;
	}

	/**
	 * The albums list file is always kept; any other file is unused when no scanned image mapped
	 * to its path, e.g. "S_.sdcard.DCIM.a.jpg.jpg" survives only while a.jpg is still found.
	 */
	private static boolean notInUse(String thumb_canonical_path) {
		boolean result = false;
		if (!thumb_canonical_path.equalsIgnoreCase(ALBUMS_LIST_FULL_PATH)) {
			if (m_thumbnail_image_map.get(thumb_canonical_path) == null)
				result = true;
		}
		return result;
	}

	private static File[] getThumbnailsFolderContent() {
		File dir = new File(THUMBNAILS_FOLDER);
		return dir.listFiles();
	}
}
