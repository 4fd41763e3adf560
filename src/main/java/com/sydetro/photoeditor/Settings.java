/*
 * Keeps the app's preferences in one private SharedPreferences file, which is opened on first use
 * and then reused. The setters stage values in a single shared editor, and nothing is written
 * until commit() runs. The getters read from the stored file, so a staged value is seen only after
 * commit(). An image's session state is saved as a group of keys that share a per-session prefix.
 * A resolution cap is picked from the device's total RAM, which is read once from /proc/meminfo
 * and cached.
 */
package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressLint("DefaultLocale")
public class Settings {
	private static final String PREFS_NAME          = "InAppPrefs";

	/**
	 * Opened once and kept for the life of the process; the Context passed on the first call is
	 * the one used, and later Context arguments are ignored for opening.
	 */
	private static SharedPreferences mSettings;
	/**
	 * The one editor shared by all setters. Every put goes into it until commit() writes the batch
	 * and sets it to null, so the next edit() starts a new editor.
	 */
	private static SharedPreferences.Editor mEditor;
	/**
	 * Set by edit() and cleared by commit(). commit() writes only when this flag and an editor are
	 * both present.
	 */
	private static boolean mIsEditing = false;

	/**
	 * Maximum picture resolution limit constants
	 */
	public static final int RESOLUTION_5MP     = 5;
	public static final int RESOLUTION_8MP     = 8;
	public static final int RESOLUTION_12MP    = 12;
	public static final int RESOLUTION_16MP    = 16;
	public static final int RESOLUTION_24MP    = 24;

	private static final String PREF_MAX_RESOLUTION = "MaxResolution";
	private static final String PREF_SEND_STATISTICS = "SendStatistics";
	private static final String PREF_LAST_SESSION_ID = "LastSessionId";

	/**
	 * For session 3, String.format gives the prefix "Session3_", so the name is stored under
	 * "Session3_name".
	 */
	private static final String SESSION_IMAGE_KEY_FORMAT = "Session%d_"; 

	/**
	 * Total RAM in megabytes, or null until /proc/meminfo has been read and parsed without error.
	 * A failed read is therefore tried again on the next call.
	 */
	private static Integer m_ram_size = null;

	private static void ensureSettings(Context context) {
		if (mSettings == null) {
			mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	public static void edit(Context context) {
		ensureSettings(context);
		// An existing editor is reused, so several setters called before one commit() go into a
		// single batch.
		if (mEditor == null) {
			mEditor = mSettings.edit();
		}
		mIsEditing = true;
	}

	/**
	 * Returns false both when nothing is pending and when the write fails. After any write attempt
	 * the editor is dropped, so a failed batch is lost and not retried.
	 */
	public static boolean commit() {
		boolean ok = false;
		if (mEditor != null && mIsEditing) {
			mIsEditing = false;
			ok = mEditor.commit();
			if (!ok) {
				SystemOperations.d(String.format("Preferences %s aren't saved.", mEditor.toString()));
			}
			mEditor = null;
		}
		return ok;
	}

	/**
	 * Only stages the value. It is saved, and returned by the getters, once commit() succeeds.
	 */
	public static void setIntPreference(Context context, String key, int value) {
		edit(context);
		mEditor.putInt(key, value);
	}

	public static int getIntPreference(Context context, String key, int defValue) {
		ensureSettings(context);
		return mSettings.getInt(key, defValue);
	}

	public static void setBooleanPreference(Context context, String key, boolean value) {
		edit(context);
		mEditor.putBoolean(key, value);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
		ensureSettings(context);
		return mSettings.getBoolean(key, defValue);
	}

	public static void setStringPreference(Context context, String key, String value) {
		edit(context);
		mEditor.putString(key, value);
	}

	public static String getStringPreference(Context context, String key, String defValue) {
		ensureSettings(context);
		return mSettings.getString(key, defValue);
	}

	public static void setFloatPreference(Context context, String key, float value) {
		edit(context);
		mEditor.putFloat(key, value);
	}

	public static float getFloatPreference(Context context, String key, float defValue) {
		ensureSettings(context);
		return mSettings.getFloat(key, defValue);
	}

	public static void setMaxResolution (Context context, int maxResolution) {
		setIntPreference(context, PREF_MAX_RESOLUTION, maxResolution);
	}

	public static void setSendStatistics (Context context, boolean sendStatistics) {
		setBooleanPreference(context, PREF_SEND_STATISTICS, sendStatistics);
	}

	public static void setLastSessionId (Context context, int sessionId) {
		setIntPreference(context, PREF_LAST_SESSION_ID, sessionId);
	}

	public static int getMaxResolution (Context context, int defValue) {
		return getIntPreference(context, PREF_MAX_RESOLUTION, defValue);
	}

	public static boolean getSendStatistics (Context context) {
		return getBooleanPreference(context, PREF_SEND_STATISTICS, false);
	}

	public static boolean getSendStatistics (Context context, boolean defValue) {
		return getBooleanPreference(context, PREF_SEND_STATISTICS, defValue);
	}

	public static int getLastSessionId (Context context, int defValue) {
		return getIntPreference(context, PREF_LAST_SESSION_ID, defValue);
	}

	/**
	 * Stages nine keys under the session prefix; the caller must call commit() to save them.
	 */
	public static void setSessionImageItem (Context context, int sessionId, ImageFileInfo item) {
		String sessionKeyPrefix = String.format(SESSION_IMAGE_KEY_FORMAT, sessionId);
		String key = sessionKeyPrefix + "name";
		setStringPreference(context, key, item.name);
		key = sessionKeyPrefix + "image_path";
		setStringPreference(context, key, item.image_path);
		key = sessionKeyPrefix + "scale";
		setFloatPreference(context, key, item.scale);
		key = sessionKeyPrefix + "extension";
		setStringPreference(context, key, item.options.extension);
		key = sessionKeyPrefix + "imageType";
		setIntPreference(context, key, item.options.getImageType());
		key = sessionKeyPrefix + "rotation";
		setIntPreference(context, key, item.options.rotation);
		key = sessionKeyPrefix + "outWidth";
		setIntPreference(context, key, item.options.outWidth);
		key = sessionKeyPrefix + "outHeight";
		setIntPreference(context, key, item.options.outHeight);
		key = sessionKeyPrefix + "inSampleSize";
		setIntPreference(context, key, item.options.inSampleSize);
	}

	/**
	 * Keys that were never saved fall back to defaults: null for name, path and extension, scale
	 * 1.0, rotation 0, outWidth and outHeight -1, and inSampleSize 1.
	 */
	public static ImageFileInfo getSessionImageItem (Context context, int sessionId) {
		String sessionKeyPrefix = String.format(SESSION_IMAGE_KEY_FORMAT, sessionId);
		String key = sessionKeyPrefix + "name";
		String name = getStringPreference(context, key, null);
		key = sessionKeyPrefix + "image_path";
		String image_path = getStringPreference(context, key, null);
		key = sessionKeyPrefix + "scale";
		float scale = getFloatPreference(context, key, 1.0f);
		
		ImageOptions imageOptions = new ImageOptions();
		key = sessionKeyPrefix + "extension";
		imageOptions.extension = getStringPreference(context, key, null);
		key = sessionKeyPrefix + "imageType";
		imageOptions.setImageType(getIntPreference(context, key, 405));
		key = sessionKeyPrefix + "rotation";
		imageOptions.rotation = getIntPreference(context, key, 0);
		key = sessionKeyPrefix + "outWidth";
		imageOptions.outWidth = getIntPreference(context, key, -1);
		key = sessionKeyPrefix + "outHeight";
		imageOptions.outHeight = getIntPreference(context, key, -1);
		key = sessionKeyPrefix + "inSampleSize";
		imageOptions.inSampleSize = getIntPreference(context, key, 1);

		return new ImageFileInfo(name, image_path, imageOptions, scale);
	}

	@SuppressWarnings("resource")
	private static synchronized int getTotalRam() {
		if (m_ram_size != null) {
			return m_ram_size;
		}
		int ram_size_mb = 1000;
		RandomAccessFile reader = null;
		String load = null;
		try {
			// First line of /proc/meminfo holds the total memory in kB
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			// For a first line such as "MemTotal:    2048000 kB", the text before " kB" is split
			// on spaces and the last token, 2048000, is parsed. Integer division by 1024 then
			// gives 2000 MB.
			String[] toks = load.split(" kB")[0].split(" ");
			ram_size_mb = Integer.parseInt(toks[toks.length - 1]);
			ram_size_mb = Math.round(ram_size_mb / 1024);
			reader.close();
			reader = null;
			m_ram_size = ram_size_mb;
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		return ram_size_mb;
	}

	//
	// Returns maximum value for settings' maximum resolution
	//
	public static int getMaxSupportedResolution() {
		// The thresholds are checked from the lowest up, and the first one the RAM is below wins.
		// For example, 1000 MB, which is also the value used when meminfo can't be read, is not
		// below 900 but is below 1800, so the result is 16 MP.
		int maxResolution = RESOLUTION_24MP;
		int totalRAM = getTotalRam();
		if (totalRAM < 500) { // Maximum resolution is 5 megapixels for devices with RAM less than 500MB
			maxResolution = RESOLUTION_5MP;
		}
		else if (totalRAM < 750) { // Maximum resolution is 8 megapixels for devices with RAM less than 750MB
			maxResolution = RESOLUTION_8MP;
		}
		else if (totalRAM < 900) { // Maximum resolution is 12 megapixels for devices with RAM less than 900MB
			maxResolution = RESOLUTION_12MP;
		} 
		else if (totalRAM < 1800) { // Maximum resolution is 16 megapixels for devices with RAM less than 1800MB
			maxResolution = RESOLUTION_16MP;
		} else {
			maxResolution = RESOLUTION_24MP; // Max resolution for devices with RAM >= 1800MB
		}

		return maxResolution;
	};
}
