/*
 * Turns an image picked from the gallery or taken by the camera into a local file path plus
 * ImageOptions, and reports the outcome to an OnPickImageListener. For a gallery Uri, it tries to
 * resolve a real file path and otherwise copies the content into the cache directory.
 * startPickFromCamera creates the target file and a MediaStore row, stores both in the static
 * extras map under the activity's class, and asks the listener to start the camera.
 * pickImageFromCamera later consumes that entry and tries, in order: the target file, the
 * MediaStore row, and the Uri in the result intent. getImageOptions reads only the bounds and the
 * MIME type, and maps the MIME type to a numeric type code.
 */
package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.sydetro.photoeditor.exceptions.InvalidImagePathException;
import com.sydetro.photoeditor.exceptions.InvalidImageUriException;
import com.sydetro.photoeditor.exceptions.NullMimeTypeException;
import com.sydetro.photoeditor.exceptions.PhotoCaptureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ImagePicker {

    /**
     * Bundle keys for the camera target file path and its MediaStore Uri in extras.
     */
    public static final String FILE_PATH_EXTRA = "FilePath";
    public static final String FILE_URI_EXTRA = "FileUri";
    public static final int PICK_IMAGE_REQUEST = 301;
    /**
     * Request code passed with the camera intent to onNeedToStartActivity.
     */
    public static final int PICK_IMAGE_CAMERA = 302;

    /**
     * Camera request data is keyed by the owning activity's class, so it can be read back when the
     * result arrives, also in an instance of that activity made anew meanwhile.
     */
    public static HashMap<Object,Bundle> extras = new HashMap<Object,Bundle>();

    /**
     * For content Uris, the display name comes from the first row of the resolver query, falling
     * back to the last path segment. File Uris use the last path segment, and other schemes give
     * null.
     */
    private static String getFileName(ContentResolver resolver, Uri uri)
    {
        String result = null;
        String scheme = uri.getScheme();
        if (scheme.equals("content"))
        {
            Cursor cursor = null;
            try {
                // A failing query is only logged, and the name then falls back to the path
                // segment.
                cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                        result = cursor.getString(0);
                } finally
                {
                    cursor.close();
                }
            }
            if (result == null)
            {
                result = uri.getLastPathSegment();
            }
        }
        else if (scheme.equals("file"))
        {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Copies the Uri's content into the cache directory and returns the new file's path. The base
     * name comes from the given path or from the resolver, and the extension comes from that name
     * or, if no name is found, from the content's signature. Returns null for empty content or on
     * any exception.
     */
    private static String getPathViaContentResolver(Context c, String path, Uri uri) {
        try {
            ContentResolver resolver = c.getContentResolver();

            String full_name;
            String file_name;
            if (path != null)
                full_name = new File(path).getName();
            else {
                full_name = getFileName(resolver, uri);
                if (full_name != null)
                    full_name = new File(full_name).getName();
            }
            if (full_name != null) {
                file_name = SystemOperations.stripExtension(full_name);
                // From here full_name holds only the extension, which is appended to file_name
                // below.
                full_name = SystemOperations.getExtension(full_name, true);
            }
            else {
                // With no name known, the base name is "temp" and the extension is detected from
                // the data.
                file_name = "temp";
                full_name = null;
            }

            InputStream is = resolver.openInputStream(uri);
            OutputStream os = null;
            File dir = SystemOperations.getCacheDirectory(c);

            File temp_img = null;
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    // The output file is opened at the first non-empty chunk, so empty content
                    // creates no file and yields null.
                    if (os == null) {
                        // No extension known: detect it from the leading file signature bytes
                        if (full_name == null) {
                            // The first chunk is read on until it holds the 11 bytes of the
                            // signature check, or the stream ends.
                            int count;
                            while (length < 11 && (count = is.read(buffer, length, 11 - length)) > 0)
                                length += count;
                            ByteArrayBuffer b = new ByteArrayBuffer(11);
                            b.append(buffer, 0, 11);
                            full_name = FileExtensions.getExtensionBySignature(b.buffer());
                            b.clear();
                        }
                        temp_img = new File(dir.getAbsolutePath(), file_name + full_name);
                        // A name that does not resolve to a file directly inside the cache
                        // directory is replaced by "temp" plus the extension.
                        if (!dir.getCanonicalFile().equals(temp_img.getCanonicalFile().getParentFile()))
                            temp_img = new File(dir.getAbsolutePath(), "temp" + full_name);
                        os = new FileOutputStream(temp_img);
                    }
                    os.write(buffer, 0, length);
                }
            } finally {
                // Both streams are closed even when copying fails. The exception then reaches the
                // catches below, which return null.
                is.close();
                if (os != null)
                    os.close();
            }
            if (os == null)
                    return null;
            return temp_img.getAbsolutePath();
        } catch (FileNotFoundException e) {
            SystemOperations.d("PickImageFromGallery FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            SystemOperations.d("PickImageFromGallery IOException");
            e.printStackTrace();
        } catch (SecurityException e) {
            SystemOperations.d("PickImageFromGallery SecurityException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the first 11 bytes and maps the detected extension to a MIME type, with every raw
     * format mapping to "image/raw". Returns null for an unreadable file or an unknown signature.
     */
    private static String getImageMimeType(String path) {
        File f = new File(path);
        InputStream is;

        try {
            is = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        String mime = null;
        String ext;
        try {
            byte[] signature = new byte[11];
            int length = is.read(signature);
            // Only a first read that returns all 11 bytes is checked. Otherwise the MIME type
            // stays null.
            if (length == 11) {
                ext = FileExtensions.getExtensionBySignature(signature);
                if (ext == null)
                    mime = null;
                else if (ext.equals(".jpeg"))
                    mime = "image/jpeg";
                else if (ext.equals(".png"))
                    mime = "image/png";
                else if (ext.equals(".tiff"))
                    mime = "image/tiff";
                else if (ext.equals(".cr2"))
                    mime = "image/raw";
                else if (ext.equals(".crw"))
                    mime = "image/raw";
                else if (ext.equals(".nef"))
                    mime = "image/raw";
                else if (ext.equals(".mrw"))
                    mime = "image/raw";
                else if (ext.equals(".dng"))
                    mime = "image/raw";
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mime;
    }

    public static ImageOptions getImageOptions(Activity context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        ImageOptions opt = new ImageOptions();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = 1;
        // Bounds-only decoding fills outWidth, outHeight and outMimeType without loading pixels.
        opt.inJustDecodeBounds = true;
        opt.extension = SystemOperations.getExtension(path).toUpperCase();
        BitmapFactory.decodeFile(path, opt);
        opt.rotation = SystemOperations.getImageRotationFromUri(uri, context);
        // When the decoder gives no MIME type, the order is: TIFF check, raw check, then signature
        // bytes. If all fail, the options return with no type set.
        if (opt.outMimeType == null) {
            if (FileExtensions.isTiffFile(path))
                opt.outMimeType = "image/tiff";
            else if (FileExtensions.isRawFile(path))
                opt.outMimeType = "image/raw";
            else {
                String mime = getImageMimeType(path);
                if (mime == null)
                        return opt;
                opt.outMimeType = mime;
            }
        }
        // Type codes: 401 jpeg, 402 png, 403 tiff, 404 raw, and 405 for any other MIME type.
        if (opt.outMimeType.equalsIgnoreCase("image/jpeg"))
            opt.setImageType(401);
        else if (opt.outMimeType.equalsIgnoreCase("image/png"))
            opt.setImageType(402);
        else if (opt.outMimeType.equalsIgnoreCase("image/tiff"))
            opt.setImageType(403);
        else if (opt.outMimeType.equalsIgnoreCase("image/raw"))
            opt.setImageType(404);
        else
            opt.setImageType(405);

        // BitmapFactory sets -1 when it cannot decode, for example for TIFF or raw, so the size is
        // read another way.
        if (opt.outWidth < 0 || opt.outHeight < 0)
                PhotoEditorActivity.getImageSize(path, opt);
        return opt;
    }

    public static void pickImageFromGallery(Activity context, Uri uri, OnPickImageListener listener) {
        // A null or empty Uri is rejected before any lookup.
        if (uri == null || uri.equals(Uri.EMPTY)) {
            if (listener != null)
                listener.onError(new InvalidImageUriException(uri));
            return;
        }

        String path = SystemOperations.getPathFromUri(uri, context);

        path = Uri.decode(path);

        SystemOperations.d("PickImageFromGallery Got the path!!! = " + path);
        // When there is no path or the file does not exist, the content is copied into the cache
        // directory instead.
        if (path == null || !(new File(path)).exists()) {
            path = getPathViaContentResolver(context, path, uri);
            if (path == null) {
                if (listener != null)
                    listener.onError(new InvalidImagePathException(path));
                return;
            }
        }

        ImageOptions opt = getImageOptions(context, path);
        // A file whose type cannot be determined is reported as an error rather than as picked.
        if (opt.outMimeType == null) {
            if (listener != null)
                listener.onError(new NullMimeTypeException());
            return;
        }
        if (listener != null)
            listener.onImagePicked(path, opt);
    }

    public static void pickImageFromCamera(
            Activity context,
            Intent data,
            OnPickImageListener listener
        ) {
        Bundle b;
        // The activity's pending entry is removed after one read, so a camera result can be handled
        // only once.
        synchronized (extras) {
            // Looked up by the activity's class, so an activity instance created while the camera
            // ran still finds the entry.
            b = extras.get(context.getClass());
        }
        if (b == null) {
            if (listener != null)
                listener.onError(new PhotoCaptureException());
            return;
        }
        String file_path = b.getString(FILE_PATH_EXTRA);
        Uri file_uri = b.getParcelable(FILE_URI_EXTRA);
        synchronized (extras) {
            extras.remove(context.getClass());
        }

        File photo = new File(file_path);

        // The camera wrote to the requested file. That file is used, and the MediaStore row
        // inserted by startPickFromCamera is deleted.
        if (photo != null && photo.exists()) {
            SystemOperations.d("Camera", "m_photo exists... " + file_path);
            // The gallery entry kept as a fallback is not needed
            context.getContentResolver().delete(file_uri, null, null);
            ImageOptions opt = ImagePicker.getImageOptions(context, file_path);
            if (listener != null)
                listener.onImagePicked(file_path, opt);
            return;
        }
        ImageOptions opt;
        SystemOperations.d("Camera", "m_photo doesn't exist... take data");
        // With no file and no result intent, the MediaStore row inserted earlier is resolved to a
        // path.
        if (data == null) {
            String path = SystemOperations.getPathFromUri(file_uri, context);
            if (path == null) {
                if (listener != null)
                    listener.onError(new InvalidImagePathException(path));
                return;
            }
            else {
                SystemOperations.d("It's a motorola Xoom gues");
                SystemOperations.d("path for picture is = " + path);
                opt = ImagePicker.getImageOptions(context, path);
                if (listener != null)
                    listener.onImagePicked(path, opt);
            }
            return;
        }
        SystemOperations.d("no one variant has been chosed");
        // Last resort: the Uri the camera returned in the result intent.
        Uri uri = data.getData();

	    // When the intent carries no Uri, the listener gets no callback at all.
	    if(uri != null) {
		    try {
                String realPath = SystemOperations.getPathFromUri(uri, context);
			    SystemOperations.showLog("handyphoto", "realPath = " + realPath);
			    if (realPath != null) {
				    File file = new File(realPath);

				    if (file.exists()) {
                        opt = ImagePicker.getImageOptions(context, realPath);
                        if (listener != null)
                            listener.onImagePicked(file.getAbsolutePath(), opt);
                        return;
				    }
			    }
                // realPath may be null or point to a missing file here. A non-null value only
                // supplies the copy's name.
                realPath = getPathViaContentResolver(context, realPath, uri);
                if (realPath == null) {
                    SystemOperations.d("file not exist, can't load photo file");
                    if (listener != null)
                        listener.onError(new InvalidImagePathException(realPath));
                    return;
                }
                opt = ImagePicker.getImageOptions(context, realPath);
                if (listener != null)
                    listener.onImagePicked(realPath, opt);
			    } catch (Exception e) {
                    // Only failures in this branch are caught here and passed to the listener.
                    if (listener != null)
                        listener.onError(e);
			    }
		    }
    }

    @SuppressLint("DefaultLocale")
    public static void startPickFromCamera(Activity owner, OnPickImageListener listener) {
        try {
            SystemOperations.d("OnCameraSelected");

            String path = SystemOperations.getShareFolderPath(owner);

            // The timestamp makes the name unique per call, for example camera_temp_<millis>.jpg.
            File photo = new File(path, String.format("camera_temp_%d.jpg", System.currentTimeMillis()));

            if (photo.exists()) {
                if (!photo.delete())
                    SystemOperations.d("Can't delete temp photo file!");
            }

            SystemOperations.d("m_photo init");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, photo.getName());
            // This MediaStore row is deleted again if the camera writes to the file.
            Uri captured_image_uri = owner.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            SystemOperations.d("Camera", "mCapturedImageURI = " + captured_image_uri.toString());
            SystemOperations.d("Camera", "m_photo.getAbsolutePath() = " + photo.getAbsolutePath());

            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            
            Bundle b = new Bundle();
            b.putString(ImagePicker.FILE_PATH_EXTRA, photo.getAbsolutePath());
            b.putParcelable(ImagePicker.FILE_URI_EXTRA, captured_image_uri);
            // A second call from the same activity class replaces any pending entry.
            synchronized (extras) {
                extras.put(owner.getClass(), b);
            }

            // The camera is asked to write straight to the temporary file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            SystemOperations.d("Start activity for result");

            // The caller starts the camera and must later pass the result to pickImageFromCamera
            // with an activity of the same class.
            if (listener != null)
                listener.onNeedToStartActivity(owner, intent, ImagePicker.PICK_IMAGE_CAMERA);
        }
        catch (Exception e) {
            if (listener != null)
                listener.onError(e);
        }
    }}
