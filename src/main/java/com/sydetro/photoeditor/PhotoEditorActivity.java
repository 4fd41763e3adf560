package com.sydetro.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.imagepicker.CacheManager;
import com.sydetro.photoeditor.enums.EInterfaceParams;
import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.exceptions.InvalidImagePathException;
import com.sydetro.photoeditor.utils.SharedFilesProvider;
import com.sydetro.touchretouch4.TouchRetouch4Lib;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bridge between the app and the image library: the GL view and its thread, the image going in,
 * actions both ways, the touches on the image in image coordinates, and the library's callbacks.
 */
public abstract class PhotoEditorActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener, OnPickImageListener
{
	private GLSurfaceView m_gl_view;
	/**
	 * The order is left, top, right, bottom. The array is written and read under this object's
	 * lock, by setMargins and getImageRect.
	 */
	private final int[] m_margins = new int[4];

	/**
	 * This is set on the GL thread in onImageLoaded and read on the UI thread in onTouch, hence
	 * volatile.
	 */
	private volatile ImageFileInfo m_image_info;
	/**
	 * -1 means there is no session yet. startSession counts up from it, so the first session is 0.
	 */
	private int m_session_id = -1;

	/** TRUE while one finger draws with the edit tool */
	private boolean m_drawing;

	private final TouchRetouch4Lib.Host m_library_host = new TouchRetouch4Lib.Host()
	{
		@Override
		public double onAction(int action, double param1, double param2)
		{
			// The answer starts at 0 before onAction overrides change it.
			return PhotoEditorActivity.this.onAction(0, action, param1, param2);
		}

		@Override
		public void onStartDrawing()
		{
			PhotoEditorActivity.this.onStartDrawing();
		}

		@Override
		public void onFinishDrawing()
		{
			PhotoEditorActivity.this.onFinishDrawing();
		}

		@Override
		public void onHistoryChanged(boolean can_undo, boolean can_redo)
		{
			setUndoRedoEnabled(can_undo, can_redo);
		}

		@Override
		public void onZoomChanged(int zoom_percent)
		{
			showZoomValue(zoom_percent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host is set before any other library call, so callbacks from it reach this activity.
		TouchRetouch4Lib.setHost(m_library_host);

		// the last session is the one Continue restores
		m_session_id = UndoDataManager.getLastActiveSession(this);
		if (m_session_id >= 0)
			TouchRetouch4Lib.setSessionDirectory(getSessionPath(m_session_id));
	}

	/*
	 * GL view and thread
	 */

	protected void initGLView(GLSurfaceView gl_view)
	{
		m_gl_view = gl_view;
		m_gl_view.setEGLContextClientVersion(2);
		m_gl_view.setRenderer(this);
		// Frames are drawn only when requestRender is called, which setNeedsRedraw does.
		m_gl_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void runGLThread()
	{
		// GLSurfaceView.onPause may release the GL context; after onResume, onSurfaceCreated runs
		// again.
		m_gl_view.onResume();
	}

	public void suspendGLThread()
	{
		m_gl_view.onPause();
	}

	/** Runs command on the GL thread, after what is queued there already. */
	public void runOnGLThread(Runnable command)
	{
		m_gl_view.queueEvent(command);
	}

	public synchronized void setMargins(int left, int top, int right, int bottom)
	{
		m_margins[0] = left;
		m_margins[1] = top;
		m_margins[2] = right;
		m_margins[3] = bottom;
		TouchRetouch4Lib.setMargins(left, top, right, bottom);
	}

	public void setNeedsRedraw(boolean needs_redraw)
	{
		// false requests nothing and does not cancel a frame already requested.
		if (needs_redraw)
			m_gl_view.requestRender();
	}

	public void setShaderBinData(String name, byte[] data, int size)
	{
		TouchRetouch4Lib.setShaderBinData(name, data, size);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		TouchRetouch4Lib.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		TouchRetouch4Lib.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		TouchRetouch4Lib.onDrawFrame();
	}

	/*
	 * Touches: one finger goes to the edit tool in image coordinates; a second finger cancels its
	 * stroke.
	 */

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Touches on other views, or before an image is loaded, are not consumed.
		if (view != m_gl_view || !isImageLoaded())
			return false;

		final int action = event.getActionMasked();
		// A second finger cancels the stroke once. Later events are swallowed until a new
		// ACTION_DOWN, even after fingers lift back to one.
		if (event.getPointerCount() > 1)
		{
			if (m_drawing)
			{
				m_drawing = false;
				runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						TouchRetouch4Lib.cancelTouch();
					}
				});
			}
			return true;
		}
		// ACTION_UP and ACTION_CANCEL end the stroke but are still sent below, so the library sees
		// the stroke finish.
		if (action == MotionEvent.ACTION_DOWN)
			m_drawing = true;
		else if (!m_drawing)
			return true;
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			m_drawing = false;

		// The point is converted here, on the UI thread, where the view size is read. The GL
		// runnable only reads the captured copy.
		final float[] p = toImagePoint(event.getX(), event.getY());
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				TouchRetouch4Lib.touch(action, p[0], p[1]);
			}
		});
		return true;
	}

	protected float[] toImagePoint(float x, float y)
	{
		RectF r = getImageRect();
		// For example, an image 2000 wide shown at left 0 and width 1000: x = 500 maps to image x
		// 1000.
		return new float[] {(x - r.left) * getImageWidth() / r.width(), (y - r.top) * getImageHeight() / r.height()};
	}

	/** Where the image is shown in the GL view: fit inside the margins, centred, times the zoom. */
	public synchronized RectF getImageRect()
	{
		// Example: a 1080x1920 view, no margins, a 2000x1000 image and zoom 1. The scale is
		// min(0.54, 1.92) = 0.54, giving a 1080x540 image centred at (540, 960): rect (0, 690,
		// 1080, 1230).
		float w = getImageWidth(), h = getImageHeight();
		float area_w = m_gl_view.getWidth() - m_margins[0] - m_margins[2];
		float area_h = m_gl_view.getHeight() - m_margins[1] - m_margins[3];
		float scale = Math.min(area_w / w, area_h / h) * TouchRetouch4Lib.getZoom();
		float cx = m_margins[0] + area_w / 2, cy = m_margins[1] + area_h / 2;
		return new RectF(cx - w * scale / 2, cy - h * scale / 2, cx + w * scale / 2, cy + h * scale / 2);
	}

	public abstract void onStartDrawing();

	public abstract void onFinishDrawing();

	/*
	 * Image in
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == ImagePicker.PICK_IMAGE_REQUEST)
				ImagePicker.pickImageFromGallery(this, data.getData(), this);
			else if (requestCode == ImagePicker.PICK_IMAGE_CAMERA)
				ImagePicker.pickImageFromCamera(this, data, this);
		}
	}

	/**
	 * An image sent (EXTRA_STREAM) or given to view (data) goes to the editor as a picked one.
	 * Returns FALSE when the intent holds no usable image.
	 */
	protected boolean processImageFromExtras(Intent intent)
	{
		Uri uri = null;
		if (Intent.ACTION_SEND.equals(intent.getAction()))
			uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		else if (Intent.ACTION_VIEW.equals(intent.getAction()))
			uri = intent.getData();
		if (uri == null)
			return false;

		// The array lets the listener set the flag. It is read as soon as pickImageFromGallery
		// returns, so only a callback made during that call counts.
		final boolean[] picked = {false};
		ImagePicker.pickImageFromGallery(this, uri, new OnPickImageListener.SimplePickImageListener()
		{
			@Override
			public void onImagePicked(String path, ImageOptions options)
			{
				picked[0] = true;
				PhotoEditorActivity.this.onImagePicked(path, options);
			}
		});
		return picked[0];
	}

	/** Size of an image BitmapFactory can't read (tiff, raw), from its header. */
	public static void getImageSize(String path, ImageOptions options)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			// A missing tag gives -1. On IOException, options keep the sizes they had.
			options.outWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
			options.outHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
		} catch (IOException e)
		{
			SystemOperations.d("getImageSize " + e.getMessage());
		}
	}

	/**
	 * Decodes the image at path, sampled down to the maximum resolution of the settings and turned
	 * by its rotation, and hands it to the library on the GL thread; onImageLoaded follows. Runs on
	 * a background thread.
	 */
	public void processImagePath(final String path, final ImageOptions options)
	{
		showProgress();

		int w = options.outWidth, h = options.outHeight;
		// The setting is in megapixels, so 12 gives 12,000,000 pixels.
		long max_pixels = Settings.getMaxResolution(this, Settings.getMaxSupportedResolution()) * 1000000L;
		int sample = 1;
		// The sample doubles while one more halving would still keep at least max_pixels. For
		// example, 8000x6000 with 12 MP gives sample 2, decoding 4000x3000 = 12 MP. The long cast
		// keeps the product from overflowing int.
		while ((long) (w / (sample * 2)) * (h / (sample * 2)) >= max_pixels)
			sample *= 2;
		// The sample is also stored in options, which go on to the library and to ImageFileInfo.
		options.inSampleSize = sample;

		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(path, decode);
		if (bmp == null) // tiff and raw: the library decodes them, as it does the picker's thumbnails
			bmp = TouchRetouch4Lib.buildThumbnail(new CacheManager(this), path, w, h, 1f / sample, options.rotation,
					options.getImageType(), options);
		// Both decoders failed: the progress is hidden and onError runs, with no session started.
		if (bmp == null)
		{
			hideProgress();
			onError(new InvalidImagePathException(path));
			return;
		}

		long pixels = (long) bmp.getWidth() * bmp.getHeight();
		if (pixels > max_pixels)
		{
			// The square root shrinks both sides by the same factor, so the area lands on
			// max_pixels. For example, 16 MP with a 12 MP limit gives f ≈ 0.866.
			double f = Math.sqrt((double) max_pixels / pixels);
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * f), (int) (bmp.getHeight() * f), true);
		}
		// This is the loaded width over the file's width, taken before rotation. For example, 4000
		// / 8000 = 0.5.
		final float scale = (float) bmp.getWidth() / w;

		// BitmapToTextures turns a quarter turn itself
		if (options.rotation != 0 && options.rotation != 90)
		{
			Matrix m = new Matrix();
			m.postRotate(options.rotation);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}

		final Bitmap image = bmp;
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The bitmap is recycled only after the library has taken its textures. The new
				// session starts before the image counts as loaded, so saving uses the new session
				// id.
				BitmapToTextures.splitImage(PhotoEditorActivity.this, null, image, options);
				image.recycle();
				startSession();
				onImageLoaded(new ImageFileInfo(new File(path).getName(), path, options, scale));
			}
		});
	}

	public int createTexture(int[] pixels, int width, int height)
	{
		return TouchRetouch4Lib.createTexture(pixels, width, height);
	}

	public void splitBitmap(int[] textures, int width, int height, int tex_num_w, int tex_num_h, int tex_size, boolean update)
	{
		TouchRetouch4Lib.splitBitmap(textures, width, height, tex_num_w, tex_num_h, tex_size, update);
	}

	public void onImageLoaded(ImageFileInfo image_info)
	{
		m_image_info = image_info;
	}

	public ImageFileInfo getCurrentImageInfo()
	{
		return m_image_info;
	}

	public int getImageWidth()
	{
		return TouchRetouch4Lib.getImageWidth();
	}

	public int getImageHeight()
	{
		return TouchRetouch4Lib.getImageHeight();
	}

	public boolean isImageLoaded()
	{
		return m_image_info != null;
	}

	/*
	 * Sessions: a new image starts one; leaving saves it, and Continue restores the last one.
	 */

	private String getSessionPath(int session_id)
	{
		return UndoDataManager.getSessionsDirectory(this) + "/" + UndoDataManager.SESSION_DIR + session_id;
	}

	private void startSession()
	{
		// The previous session's folder is deleted, then the id goes up by one and becomes the
		// active session.
		if (m_session_id >= 0)
			UndoDataManager.removeSessionDirectory(this, m_session_id);
		m_session_id++;
		TouchRetouch4Lib.setSessionDirectory(UndoDataManager.setActiveSession(this, m_session_id));
	}

	public void saveStateToSessionIfImageLoaded()
	{
		if (isImageLoaded())
		{
			// The image info is stored under the session id and committed before the library
			// writes its own session data.
			Settings.setSessionImageItem(this, m_session_id, m_image_info);
			Settings.commit();
			TouchRetouch4Lib.saveSession();
		}
	}

	public boolean shouldShowContinueButton()
	{
		// The library is asked whether the session it would restore was saved.
		return m_session_id >= 0 && TouchRetouch4Lib.isSessionSaved(getSessionPath(m_session_id));
	}

	/*
	 * Image out
	 */

	/** Quality of the JPEG settings the export panel offers: medium, high, max */
	private static final int[] KJpegQualities = {70, 95, 100};

	/**
	 * Writes the edited image at w x h as format (401 jpeg, 402 png, 403 tiff) to the save folder
	 * and tells the gallery of it; the progress shown by the caller is hidden.
	 */
	public void saveImage(final int w, final int h, final int format)
	{
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Writing runs on the GL thread, where the library holds the image. The progress
				// is hidden whether or not the write worked.
				File file = writeImage(SystemOperations.getSaveFolderPath(PhotoEditorActivity.this), w, h, format);
				hideProgress();
				if (file != null)
				{
					// The scan lets the gallery list the new file. Nothing is reported when
					// writing failed.
					MediaScannerConnection.scanFile(PhotoEditorActivity.this, new String[] {file.getAbsolutePath()}, null, null);
					onFileSaved();
				}
			}
		});
	}

	/**
	 * Writes the edited image as saveImage does, to the share folder, and starts intent with it.
	 */
	public void sendImage(final Intent intent, final int w, final int h, final int format)
	{
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				final File file = writeImage(SystemOperations.getShareFolderPath(PhotoEditorActivity.this), w, h, format);
				hideProgress();
				if (file != null)
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							intent.putExtra(Intent.EXTRA_STREAM, SharedFilesProvider.getUri(PhotoEditorActivity.this, file));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						}
					});
			}
		});
	}

	private File writeImage(String folder, int w, int h, int format)
	{
		// Any format other than 402 and 403 is written as jpeg. For example, "beach.jpg" with 402
		// gives "beach_<milliseconds>.png".
		String extension = format == 402 ? ".png" : format == 403 ? ".tiff" : ".jpeg";
		File file = new File(folder, SystemOperations.stripExtension(m_image_info.getImageName()) + "_" + System.currentTimeMillis() + extension);
		// The stored preference must be 0 to 2. Without it, 1 gives quality 95. Quality is passed
		// for every format.
		int quality = KJpegQualities[PreferenceManager.getDefaultSharedPreferences(this).getInt("JPEGQualitySettings", 1)];
		return TouchRetouch4Lib.saveImage(file.getPath(), w, h, format, quality) ? file : null;
	}

	/*
	 * Actions
	 */

	public double doAction(PEAction action)
	{
		return doAction(action.getId(), 0, 0);
	}

	public double doAction(PEAction action, double param1)
	{
		return doAction(action.getId(), param1, 0);
	}

	public double doAction(PEAction action, double param1, double param2)
	{
		return doAction(action.getId(), param1, param2);
	}

	public double doAction(int action, double param1, double param2)
	{
		return TouchRetouch4Lib.doAction(action, param1, param2);
	}

	/**
	 * An action the library sends to the app; result is the answer so far.
	 */
	protected double onAction(double result, int action_code, double param1, double param2)
	{
		// Only progress is handled here; other codes return result unchanged.
		if (action_code == PEAction.KNotifyProgress.getId())
			notifyProgress((float) param1);
		return result;
	}

	public double getInterfaceParameter(int param_id)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		switch (param_id)
		{
			case EInterfaceParams.KScaleFactor:
			case EInterfaceParams.KScreenScaleFactor:
				return dm.density;
			case EInterfaceParams.KFingerWidth:
				// a finger is about a third of an inch wide
				return dm.xdpi / 3;
			case EInterfaceParams.KIsSlowDevice:
				// Under 1000 MB counts as slow. So does 0, which getTotalRAM returns when
				// /proc/meminfo can't be read.
				return SystemOperations.getTotalRAM() < 1000 ? 1 : 0;
			default:
				// no text background, icon or hint offsets
				return 0;
		}
	}

	public abstract void showProgress();

	public abstract void hideProgress();

	public abstract void notifyProgress(float progress);

	/*
	 * History, compare and zoom
	 */

	public void undo()
	{
		TouchRetouch4Lib.undo();
	}

	public void redo()
	{
		TouchRetouch4Lib.redo();
	}

	public void showOriginal(boolean show)
	{
		TouchRetouch4Lib.showOriginal(show);
		setNeedsRedraw(true);
	}

	/** Called after every change of the history. */
	protected void setUndoRedoEnabled(boolean undo, boolean redo)
	{
		// The flags are unused here; only a redraw is requested.
		setNeedsRedraw(true);
	}

	protected void showZoomValue(int zoom)
	{
		setNeedsRedraw(true);
	}

	public abstract void onFileSaved();

	public abstract void goHome();

	public abstract void onResetParameters();
}
