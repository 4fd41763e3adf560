/*
 * Lets other apps read files from the share folder. getUri builds a content uri from the package
 * name plus ".share" as authority and the file's name alone. openFile maps the last path segment
 * back into the share folder and opens that file read only. getType derives the MIME type from the
 * file extension. Query, insert, delete and update change nothing and return null or 0.
 */
package com.sydetro.photoeditor.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.sydetro.photoeditor.SystemOperations;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the files of the share folder to other apps as content uris, read only.
 */
public class SharedFilesProvider extends ContentProvider {

    /**
     * Only the file's name goes into the uri, so openFile can find the file only if it sits
     * directly in the share folder; for package a.b the authority is a.b.share.
     */
    public static Uri getUri(Context c, File file) {
        return new Uri.Builder().scheme("content").authority(c.getPackageName() + ".share")
                .appendPath(file.getName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last segment is used, so no file outside the share folder can be reached.
        File file = new File(SystemOperations.getShareFolderPath(getContext()), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // getMimeTypeFromExtension returns null for an extension it has no mapping for, so such a
        // file reports no type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                SystemOperations.getExtension(uri.getLastPathSegment()));
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
