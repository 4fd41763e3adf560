package com.sydetro.photoeditor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The application's name and log level, logging (to logcat and to a log file the user can send),
 * the app's folders and file helpers.
 */
public class SystemOperations {
	private static final String NATIVE_LIBRARY = "TouchRetouch4";
	private static final String LOG_FILE_NAME = "log.txt";

	private static String m_app_name = "PhotoEditor";
	/**
	 * Until setApplication runs, DEBUG and higher priorities are logged.
	 */
	private static int m_log_level = Log.DEBUG;

	/**
	 * Messages below log_level (an android.util.Log priority) are dropped.
	 */
	public static void setApplication(String app_name, int log_level) {
		m_app_name = app_name;
		m_log_level = log_level;
	}

	/**
	 * Where the native library is missing the editor runs on its Java stand-in.
	 */
	public static void loadLibrary() {
		try {
			System.loadLibrary(NATIVE_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			// A missing library is only logged; startup goes on.
			d("Native library " + NATIVE_LIBRARY + " not loaded: " + e.getMessage());
		}
	}

	public static void d(String message) {
		log(Log.DEBUG, m_app_name, message);
	}

	public static void d(String tag, String message) {
		log(Log.DEBUG, tag, message);
	}

	public static void showLog(String tag, String message) {
		log(Log.INFO, tag, message);
	}

	/**
	 * Each message goes to logcat and is appended to the log file; without storage it stays only
	 * in logcat.
	 */
	private static synchronized void log(int priority, String tag, String message) {
		// Log priorities rise from VERBOSE through DEBUG and INFO to ERROR, so a level of INFO
		// drops every d() message.
		if (priority < m_log_level) {
			return;
		}
		// String.valueOf turns a null message into "null" before it is printed and written.
		message = String.valueOf(message);
		Log.println(priority, tag, message);
		File file = getLogFile();
		// The folder is made on every call. The file is opened for appending and closed after each
		// line.
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(new Date() + " " + tag + ": " + message + "\n");
			writer.close();
		} catch (IOException e) {
			Log.println(Log.WARN, m_app_name, "Log file not written: " + e.getMessage());
		}
	}

	/**
	 * Debug messages are written to the log file, so there are logs to send.
	 */
	public static boolean sendingLogsEnabled() {
		// This is true when the level is DEBUG or lower, the only case in which d() messages reach
		// the file.
		return m_log_level <= Log.DEBUG;
	}

	private static File getLogFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), m_app_name), LOG_FILE_NAME);
	}

	/**
	 * Returns null when no logs are written or none were yet.
	 */
	public static File getLogFile(Context context) {
		File file = getLogFile();
		return sendingLogsEnabled() && file.exists() ? file : null;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}

	public static String getCacheDirectoryPath(Context context) {
		return getCacheDirectory(context).getAbsolutePath();
	}

	/**
	 * The app's folder in the public pictures folder; it needs no context.
	 */
	public static String getSaveFolderPath(Context context) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), m_app_name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Files handed to other apps (shared images, camera photos) are written here.
	 */
	public static String getShareFolderPath(Context context) {
		File dir = new File(context.getExternalCacheDir(), "share");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * A file uri gives its path, a content uri the file path its provider tells, if any;
	 * otherwise null.
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		// A file uri gives its path without asking any provider.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// With no row, or no cursor, the result is null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			d("getPathFromUri " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static int getImageRotation(Context context, String path) {
		return getImageRotationFromUri(Uri.fromFile(new File(path)), context);
	}

	/**
	 * The clockwise rotation in degrees that the image's EXIF orientation asks for; 0 when there
	 * is none.
	 */
	public static int getImageRotationFromUri(Uri uri, Context context) {
		// Any failure, and the flipped or transposed orientations, give 0.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
			is.close();
		} catch (Exception e) {
			d("No EXIF orientation for " + uri + ": " + e.getMessage());
		}
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * The file name's extension without its dot, e.g. "jpg"; empty when there is none.
	 */
	public static String getExtension(String path) {
		return getExtension(path, false);
	}

	public static String getExtension(String path, boolean with_dot) {
		// Only the last name segment counts, so a dot in a folder name is ignored. "photo.JPG"
		// gives "JPG", with its case kept.
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(with_dot ? dot : dot + 1);
	}

	public static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Only the last extension goes: "archive.tar.gz" gives "archive.tar".
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static byte[] getByteArrayForResource(int id, Context context) {
		try {
			InputStream is = context.getResources().openRawResource(id);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// Reading stops at end of stream, where read returns -1.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			is.close();
			return os.toByteArray();
		} catch (IOException e) {
			d("Cannot read resource " + id + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The device's memory in MB, from the first line of /proc/meminfo ("MemTotal: 2048000 kB").
	 */
	public static int getTotalRAM() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();
			reader.close();
			// Every digit of the line is kept: "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000.
			return Integer.parseInt(line.replaceAll("\\D", "")) / 1024;
		} catch (IOException e) {
			d("Cannot read /proc/meminfo: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * From KitKat on, the immersive mode hides the navigation bar until the user swipes it in.
	 */
	public static boolean isNavigationBarAutoHideEnabled() {
		// KitKat is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
