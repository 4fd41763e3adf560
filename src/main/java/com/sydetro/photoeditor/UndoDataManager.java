/*
 * Manages per-session folders named SESSION_DIR plus a numeric id, kept in a SESSIONS_DIR folder
 * under the app cache. The last active id is stored through Settings. setActiveSession creates a
 * session's folder and commits its id. getAvailableSessionsIds recovers the ids by parsing folder
 * names. The cleanup methods delete session folders that hold few entries, and delete loose cache
 * entries named like TEMP_FILE_NAME when no sessions folder exists. The undo data itself is saved
 * by a native method, which can also be run on a new thread.
 */
package com.sydetro.photoeditor;

import android.content.Context;

import com.sydetro.photoeditor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UndoDataManager {

	public static String TEMP_FILE_NAME = "undodata";
	public static String SESSION_DIR = "session";
	public static String SESSIONS_DIR = "sessions";

	/**
	 * Creates the folder when it is missing. Returns null only when mkdirs fails and nothing
	 * existed at that path. If a regular file already sits there, the path is still returned.
	 */
	public static String getSessionsDirectory (Context context) {
		String cache_path = SystemOperations.getCacheDirectoryPath(context);
		String sessions_path = cache_path + "/" + SESSIONS_DIR;
    	File sessions_dir = new File (sessions_path);
    	boolean exists = sessions_dir.exists();
    	if (!exists || !sessions_dir.isDirectory()) {
    		boolean success = sessions_dir.mkdirs(); 
    		if (!success && !exists) {
				SystemOperations.d("Cannot create sessions directory.");
				sessions_path = null;
			}
    	}
		return sessions_path;
	}

	public static File getSessionsDirectoryFile (Context context) {
		File dir = null;
		String path = getSessionsDirectory(context);
		if (path != null) {
			dir = new File (path);
		}
		return dir;
	}
	
	/**
	 * Returns null when the sessions folder can't be made or listed. Otherwise it returns one id
	 * for each subdirectory whose name contains SESSION_DIR, taken from the text after it; for
	 * example, "session12" gives 12. The order is the order listFiles returns.
	 */
	public static int[] getAvailableSessionsIds (Context context) {
		int[] sessions = null;
		File dir = getSessionsDirectoryFile(context);
		if (dir != null) {
			File[] sessionDirs = dir.listFiles();
			if (sessionDirs != null) {
				List<Integer> sessionIdsList = new ArrayList<Integer>();
				for (int i = 0; i < sessionDirs.length; i++) {
					dir = sessionDirs[i];
					if (dir.exists() && dir.isDirectory()) {
						String dir_name = sessionDirs[i].getName();
						int session_index = dir_name.indexOf(SESSION_DIR);
						if (session_index > -1) {
							int sessionId = Integer.valueOf(dir_name.substring(session_index+SESSION_DIR.length()));
							sessionIdsList.add(sessionId);
						}
					}
				}
				sessions = new int[sessionIdsList.size()];
				int key_index = 0;
				for (int sId : sessionIdsList) {
					sessions[key_index++] = sId;
				}
			}
		}
		return sessions;
	}

	/**
	 * The id is saved even when mkdirs fails. Because commit() writes the shared editor, any other
	 * pending Settings changes are saved here too.
	 */
	public static String setActiveSession (Context context, int sessionId) {
		String sessions_path = getSessionsDirectory(context);
		String session_path = String.format("%s/%s", sessions_path, SESSION_DIR + sessionId);
    	File session_dir = new File (session_path);
    	boolean exists = session_dir.exists();
    	if (!exists || !session_dir.isDirectory()) {
    		boolean success = session_dir.mkdirs(); 
    		if (!success) {
				SystemOperations.d("Cannot create session directory (" + session_path + ")");
			}
    	}
		Settings.setLastSessionId(context, sessionId);
		Settings.commit();
		return session_path;
	}
	
	public static int getLastActiveSession (Context context) {
		// -1 means no session id has been saved.
		return Settings.getLastSessionId(context, -1);
	}

	public static void removeOldDataFiles (Context context) {
		// Remove old data files (TEMP_FILE_NAME)
		final File sessions_dir = new File(SystemOperations.getCacheDirectoryPath(context), SESSIONS_DIR);
		final boolean is_sessions_dir_valid = sessions_dir.exists();
		if (!is_sessions_dir_valid) {
			final File cache_dir = new File(SystemOperations.getCacheDirectoryPath(context));
			final File [] files = cache_dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				final String absolute_path = cache_dir.getAbsolutePath() + "/" + files[i].getName();
				int session_index = absolute_path.indexOf(TEMP_FILE_NAME);
				if (session_index > -1) {
					File f = new File(absolute_path);
					boolean deleted = FileUtil.deleteDirectory(f);
					if (!deleted) {
						SystemOperations.d("Failed to remove old data file in removeOldDataFiles (" + absolute_path + ")");						
					}
				}
			}
		}
	}

	/**
	 * Returns true when the folder is already absent, so true means the session folder no longer
	 * exists.
	 */
	public static boolean removeSessionDirectory (Context context, int sessionId) {
		String sessions_path = getSessionsDirectory(context);
		boolean sessions_directory_removed = false;
		String session_dir_path = String.format("%s/%s", sessions_path, SESSION_DIR + sessionId);
		File session_dir = new File(session_dir_path);
		if (!session_dir.exists() || !session_dir.isDirectory()) {
			sessions_directory_removed = true;
		} else {
			sessions_directory_removed = FileUtil.deleteDirectory(session_dir);
		}
		return sessions_directory_removed;
	}

	public static boolean removeSessionDirIfNeeded (String sessions_dir_path) {
		return true;
	}

	public static void removeEmptySessions (Context context) {
		final File sessions_dir = getSessionsDirectoryFile(context);
		final File [] children = sessions_dir != null ? sessions_dir.listFiles() : null;
		if (children == null) {
			return;
		}
		for (File dir : children) {
			if (!dir.isDirectory()) {
				continue;
			} 
			else {
				String name = dir.getAbsolutePath();
				int index = name.indexOf(SESSION_DIR);
				if (index > -1) {
					File [] files = dir.listFiles();
					// Session folders holding two or fewer entries are deleted together with their
					// contents.
					if (files.length <= 2) {
						boolean success = FileUtil.deleteDirectory(dir);
						if (!success) {
							SystemOperations.d("Error while cleaning empty session directories.");
						}
					}
				}
			}		
		}
	}

	/**
	 * Starts the native save on a new thread and returns at once. Nothing reports when it
	 * finishes, so calls made close together can run at the same time.
	 */
	public static void saveUndoDataInBackground() {
		new Thread () {
			@Override
			public void run () {
				saveUndoData();
			}
		}.start();
	}

	private native static void saveUndoData(); 
}
