/*
 * Stand-in for the native image library (libTouchRetouch4), which can't be had here. It renders
 * nothing: it holds the image's pixels, the original, a selection mask, the tool settings and the
 * history, and does plain work on the pixels.
 */
package com.sydetro.touchretouch4;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.sydetro.photoeditor.enums.EEditTool;
import com.sydetro.photoeditor.enums.PEAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class TouchRetouch4Lib
{
	/**
	 * The app side the library calls back (the activity): actions it sends to the app, the start
	 * and end of a drawing stroke, the history's state after every change and the zoom.
	 */
	public interface Host
	{
		double onAction(int action, double param1, double param2);

		void onStartDrawing();

		void onFinishDrawing();

		void onHistoryChanged(boolean can_undo, boolean can_redo);

		void onZoomChanged(int zoom_percent);
	}

	/**
	 * One edit tool's handling of a finger, in image coordinates: down, moves, up make a stroke.
	 * up returns true when the stroke changed the pixels or the selection; the change then enters
	 * the history. A stroke that is cancelled (a second finger) is undone by the library.
	 */
	public interface Tool
	{
		void down(float x, float y);

		void move(float x, float y);

		boolean up(float x, float y);
	}

	/** The tools by EEditTool id; an edit tool with no entry ignores touches. */
	private static final HashMap<Integer, Tool> s_tools = new HashMap<>();

	private static class HistoryItem
	{
		final int[] pixels;
		final boolean[] mask;

		HistoryItem(int[] pixels, boolean[] mask)
		{
			this.pixels = pixels;
			this.mask = mask;
		}
	}

	private static final String KSessionFile = "history.dat";

	private static Host s_host;

	private static final HashMap<Integer, int[]> s_textures = new HashMap<>();
	private static int s_next_texture = 1;

	/* the image being edited (ARGB, row by row), its selection, and the history; item 0 is the original */
	private static int s_width, s_height;
	private static int[] s_pixels;
	private static boolean[] s_mask;
	private static final ArrayList<HistoryItem> s_history = new ArrayList<>();
	private static int s_history_pos = -1;
	private static boolean s_show_original;
	private static float s_zoom = 1;
	private static Tool s_stroke;
	private static String s_session_dir;

	/* tool settings */
	private static int s_edit_tool = EEditTool.KMoveTool;
	private static int s_retouch_mode, s_brush_size, s_tap_size, s_wire_thickness;
	private static int s_mirroring, s_cloning_mode, s_clone_stamp_mode;
	private static float s_feather, s_flow;
	private static boolean s_source_visible;
	/* the clone stamp: whether it is the tool menu, its source marker, the history item its eraser goes back to */
	private static boolean s_cloning;
	private static float s_source_x, s_source_y;
	private static int s_clone_base;

	public static synchronized void setHost(Host host)
	{
		s_host = host;
	}

	/* Nothing is drawn here: the shaders, the surface and the margins are not needed. */
	public static void setShaderBinData(String name, byte[] data, int size)
	{
	}

	public static void onSurfaceCreated()
	{
	}

	public static void onSurfaceChanged(int width, int height)
	{
	}

	public static void onDrawFrame()
	{
	}

	public static void setMargins(int left, int top, int right, int bottom)
	{
	}

	/** There is no GL here, so there is no blurred copy of the screen: texture 0. */
	public static int getBlurredScreenTexture()
	{
		return 0;
	}

	public static void drawBlurredBg(int texture, float left, float top, float right, float bottom)
	{
	}

	public static void freeBlurredScreenTexture()
	{
	}

	/** Keeps a tile of the image; splitBitmap puts the tiles together. */
	public static synchronized int createTexture(int[] pixels, int width, int height)
	{
		s_textures.put(s_next_texture, Arrays.copyOf(pixels, width * height));
		return s_next_texture++;
	}

	/**
	 * Puts the tiles (row by row, each tex_size square, neighbours overlapping by one pixel) back
	 * into one width x height image. A new image starts the history; with update the image
	 * replaces the current one as a change.
	 */
	public static synchronized void splitBitmap(int[] textures, int width, int height, int tex_num_w, int tex_num_h, int tex_size, boolean update)
	{
		int[] pixels = new int[width * height];
		for (int k = 0; k < tex_num_w * tex_num_h; k++)
		{
			int[] tile = s_textures.remove(textures[k]);
			int ox = (k % tex_num_w) * (tex_size - 1);
			int oy = (k / tex_num_w) * (tex_size - 1);
			for (int y = 0; y < tex_size && oy + y < height; y++)
				for (int x = 0; x < tex_size && ox + x < width; x++)
					pixels[(oy + y) * width + ox + x] = tile[y * tex_size + x];
		}
		s_width = width;
		s_height = height;
		s_pixels = pixels;
		s_mask = new boolean[width * height];
		s_stroke = null;
		if (update)
		{
			commit();
		} else
		{
			s_history.clear();
			s_history.add(new HistoryItem(pixels.clone(), s_mask.clone()));
			s_history_pos = 0;
			s_show_original = false;
			s_zoom = 1;
			historyChanged();
		}
	}

	public static synchronized int getImageWidth()
	{
		return s_width;
	}

	public static synchronized int getImageHeight()
	{
		return s_height;
	}

	/** A copy of the edited image, ARGB row by row. */
	public static synchronized int[] getPixels()
	{
		return s_pixels == null ? null : s_pixels.clone();
	}

	/** What the screen shows: the original while it is held up for comparison, else the edited image. */
	public static synchronized int[] getShownPixels()
	{
		return s_show_original ? s_history.get(0).pixels.clone() : getPixels();
	}

	public static synchronized double doAction(int action, double param1, double param2)
	{
		if (action == PEAction.KSetEditTool.getId())
		{
			// the second parameter is the size that goes with the tool
			s_edit_tool = (int) param1;
			if (s_edit_tool == EEditTool.KTapRetouchTool)
				s_tap_size = (int) param2;
			else if (s_edit_tool >= EEditTool.KWireTapRetouchTool && s_edit_tool <= EEditTool.KWireManualRetouchTool)
				s_wire_thickness = (int) param2;
			else if (s_edit_tool != EEditTool.KMoveTool)
				s_brush_size = (int) param2;
			// the clone stamp menu has the stamp and its own eraser
			setCloning(s_edit_tool == EEditTool.KCloneStampTool || s_cloning && s_edit_tool == EEditTool.KEraserTool);
		} else if (action == PEAction.KGetEditTool.getId())
			return s_edit_tool;
		else if (action == PEAction.KSetBrushSize.getId())
			s_brush_size = (int) param1;
		else if (action == PEAction.KGetBrushSize.getId())
			return s_brush_size;
		else if (action == PEAction.KSetTapSize.getId())
			s_tap_size = (int) Math.min(param1, s_host.onAction(PEAction.KGetMaxTapSize.getId(), 0, 0));
		else if (action == PEAction.KGetTapSize.getId())
			return s_tap_size;
		else if (action == PEAction.KSetWireThickness.getId())
			s_wire_thickness = (int) param1;
		else if (action == PEAction.KGetWireThickness.getId())
			return s_wire_thickness;
		else if (action == PEAction.KSetRetouchMode.getId())
			s_retouch_mode = (int) param1;
		else if (action == PEAction.KGetRetouchMode.getId())
			return s_retouch_mode;
		else if (action == PEAction.KSetBrushSmoothness.getId())
		{
			s_feather = (float) param1;
			s_flow = (float) param2;
		} else if (action == PEAction.KGetBrushSmoothness.getId())
			return s_feather;
		else if (action == PEAction.KGetBrushOpacity.getId())
			return s_flow;
		else if (action == PEAction.KSetCloneStampMirroring.getId())
		{
			s_mirroring = (int) param1;
			setCloning(true);
		} else if (action == PEAction.KGetCloneStampMirror.getId())
			return s_mirroring;
		else if (action == PEAction.KSetCloningMode.getId())
			s_cloning_mode = (int) param1;
		else if (action == PEAction.KGetCloningMode.getId())
			return s_cloning_mode;
		else if (action == PEAction.KSetCloneStampMode.getId())
			s_clone_stamp_mode = (int) param1;
		else if (action == PEAction.KGetCloneStampMode.getId())
			return s_clone_stamp_mode;
		else if (action == PEAction.KSetCloneStampSourceVisible.getId())
			s_source_visible = param1 != 0;
		else if (action == PEAction.KGetHasSelection.getId())
			return hasSelection() ? 1 : 0;
		else if (action == PEAction.KClearBrushSelection.getId())
		{
			if (hasSelection())
			{
				Arrays.fill(s_mask, false);
				commit();
			}
		} else if (action == PEAction.KProcessRetouch.getId())
		{
			if (hasSelection())
			{
				fillFromSurroundings(s_mask);
				Arrays.fill(s_mask, false);
				commit();
			}
		} else if (action == PEAction.KCancelAllTouches.getId())
			cancelTouch();
		else if (action == PEAction.KRestoreOriginal.getId())
			revertToHistoryItem(0);
		// every change is in the history as soon as it is made, so applying changes and the
		// other actions have nothing left to do here
		return 0;
	}

	/** A finger of the edit tool (ACTION_DOWN, _MOVE, _UP or _CANCEL), in image coordinates. */
	public static synchronized void touch(int action, float x, float y)
	{
		if (s_pixels == null)
			return;
		if (action == MotionEvent.ACTION_DOWN)
		{
			s_stroke = s_tools.get(s_edit_tool);
			if (s_stroke != null)
			{
				s_host.onStartDrawing();
				s_stroke.down(x, y);
			}
		} else if (action == MotionEvent.ACTION_MOVE)
		{
			if (s_stroke != null)
				s_stroke.move(x, y);
		} else if (action == MotionEvent.ACTION_UP)
		{
			if (s_stroke != null)
			{
				Tool tool = s_stroke;
				s_stroke = null;
				boolean changed = tool.up(x, y);
				s_host.onFinishDrawing();
				if (changed)
					commit();
			}
		} else if (action == MotionEvent.ACTION_CANCEL)
			cancelTouch();
	}

	/** Drops the stroke in progress: the pixels and the selection go back to the last history item. */
	public static synchronized void cancelTouch()
	{
		if (s_stroke != null)
		{
			s_stroke = null;
			restore(s_history.get(s_history_pos));
			s_host.onFinishDrawing();
		}
	}

	/** Two fingers apart or together: the zoom is multiplied by factor, from 1 (the whole image) to 8. */
	public static synchronized void zoom(float factor)
	{
		s_zoom = Math.max(1, Math.min(8, s_zoom * factor));
		s_host.onZoomChanged(Math.round(s_zoom * 100));
	}

	public static synchronized float getZoom()
	{
		return s_zoom;
	}

	public static synchronized void showOriginal(boolean show)
	{
		s_show_original = show;
	}

	public static synchronized void undo()
	{
		if (s_history_pos > 0)
		{
			restore(s_history.get(--s_history_pos));
			historyChanged();
		}
	}

	public static synchronized void redo()
	{
		if (s_history_pos < s_history.size() - 1)
		{
			restore(s_history.get(++s_history_pos));
			historyChanged();
		}
	}

	/** Goes back to history item index for good: the items after it are dropped. */
	public static synchronized void revertToHistoryItem(int index)
	{
		if (index <= s_history_pos)
		{
			s_history_pos = index;
			s_history.subList(index + 1, s_history.size()).clear();
			restore(s_history.get(index));
			historyChanged();
		}
	}

	private static boolean hasSelection()
	{
		if (s_mask != null)
			for (boolean selected : s_mask)
				if (selected)
					return true;
		return false;
	}

	/** The current pixels and selection become a new history item; the undone items after it are dropped. */
	private static void commit()
	{
		s_history.subList(s_history_pos + 1, s_history.size()).clear();
		s_history.add(new HistoryItem(s_pixels.clone(), s_mask.clone()));
		s_history_pos++;
		historyChanged();
	}

	private static void restore(HistoryItem item)
	{
		System.arraycopy(item.pixels, 0, s_pixels, 0, s_pixels.length);
		System.arraycopy(item.mask, 0, s_mask, 0, s_mask.length);
	}

	private static void historyChanged()
	{
		if (s_host != null)
			s_host.onHistoryChanged(s_history_pos > 0, s_history_pos < s_history.size() - 1);
	}

	/**
	 * Fills the pixels of region from their surroundings, ring by ring from its edge inwards: each
	 * pixel takes the mean colour of its already known 4-neighbours.
	 */
	static void fillFromSurroundings(boolean[] region)
	{
		boolean[] unknown = region.clone();
		ArrayList<Integer> ring = new ArrayList<>();
		do
		{
			ring.clear();
			for (int i = 0; i < unknown.length; i++)
			{
				if (!unknown[i])
					continue;
				int x = i % s_width, y = i / s_width, n = 0, a = 0, r = 0, g = 0, b = 0;
				int[] neighbours = {x > 0 ? i - 1 : -1, x < s_width - 1 ? i + 1 : -1, y > 0 ? i - s_width : -1, y < s_height - 1 ? i + s_width : -1};
				for (int j : neighbours)
				{
					if (j >= 0 && !unknown[j])
					{
						int c = s_pixels[j];
						a += c >>> 24;
						r += (c >> 16) & 0xFF;
						g += (c >> 8) & 0xFF;
						b += c & 0xFF;
						n++;
					}
				}
				if (n > 0)
				{
					s_pixels[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
					ring.add(i);
				}
			}
			for (int i : ring)
				unknown[i] = false;
		} while (!ring.isEmpty());
	}

	/*
	 * The edit tools. Brush sizes and the tap size are radii in image pixels; a wire thickness t
	 * (1, 2, 4) gives a band 4 t + 1 pixels wide.
	 */

	static
	{
		// the quick brush (retouch mode 2) fills what it painted; else the brush adds to the selection
		s_tools.put(EEditTool.KBrushTool, new FillTool()
		{
			@Override
			boolean dab(int i, float d, float r)
			{
				return s_retouch_mode == 2 ? super.dab(i, d, r) : select(i, true);
			}
		});
		// in the clone stamp the eraser takes back what was stamped; else it removes from the selection
		s_tools.put(EEditTool.KEraserTool, new DiskTool()
		{
			@Override
			boolean dab(int i, float d, float r)
			{
				if (!s_cloning)
					return select(i, false);
				int c = s_history.get(Math.min(s_clone_base, s_history_pos)).pixels[i];
				boolean changed = s_pixels[i] != c;
				s_pixels[i] = c;
				return changed;
			}
		});
		// a tap fills a disk of the tap size where the finger went down
		s_tools.put(EEditTool.KTapRetouchTool, new FillTool()
		{
			@Override
			float radius()
			{
				return s_tap_size;
			}

			@Override
			public void move(float x, float y)
			{
			}
		});
		// the line remover fills along the drawn path
		s_tools.put(EEditTool.KWireTapRetouchTool, new WireTool());
		// the segment remover fills straight from where the finger went down to where it lifted
		s_tools.put(EEditTool.KWireMarkRetouchTool, new WireTool()
		{
			@Override
			public void move(float x, float y)
			{
			}

			@Override
			public boolean up(float x, float y)
			{
				super.move(x, y);
				return super.up(x, y);
			}
		});
		s_tools.put(EEditTool.KLassoTool, new LassoTool());
		s_tools.put(EEditTool.KCloneStampTool, new CloneStampTool());
	}

	private static boolean select(int i, boolean selected)
	{
		boolean changed = s_mask[i] != selected;
		s_mask[i] = selected;
		return changed;
	}

	/**
	 * Entering the clone stamp menu: the source marker shows at the image's centre, and its eraser
	 * takes back to the image as it is now.
	 */
	private static void setCloning(boolean cloning)
	{
		if (cloning && !s_cloning)
		{
			s_source_x = s_width / 2 + 0.5f;
			s_source_y = s_height / 2 + 0.5f;
			s_source_visible = true;
			s_clone_base = s_history_pos;
		}
		s_cloning = cloning;
	}

	/** A tool that works on the pixels in a disk around every point of the finger's path. */
	private static abstract class DiskTool implements Tool
	{
		float m_x, m_y;
		boolean m_changed;

		float radius()
		{
			return s_brush_size;
		}

		/** Works on pixel i, d from the centre of a disk of radius r; true when that changed it. */
		abstract boolean dab(int i, float d, float r);

		@Override
		public void down(float x, float y)
		{
			m_changed = false;
			m_x = x;
			m_y = y;
			disk(x, y);
		}

		/** Disks at steps of half the radius from the last point to this one. */
		@Override
		public void move(float x, float y)
		{
			float len = (float) Math.hypot(x - m_x, y - m_y), step = Math.max(1, radius() / 2);
			for (float t = step; t < len; t += step)
				disk(m_x + (x - m_x) * t / len, m_y + (y - m_y) * t / len);
			disk(x, y);
			m_x = x;
			m_y = y;
		}

		@Override
		public boolean up(float x, float y)
		{
			move(x, y);
			return m_changed;
		}

		private void disk(float cx, float cy)
		{
			float r = radius();
			for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(s_height - 1, (int) (cy + r)); y++)
				for (int x = Math.max(0, (int) (cx - r)); x <= Math.min(s_width - 1, (int) (cx + r)); x++)
				{
					float d = (float) Math.hypot(x + 0.5f - cx, y + 0.5f - cy);
					if (d <= r && dab(y * s_width + x, d, r))
						m_changed = true;
				}
		}
	}

	/** Marks the disks along the path and fills them from their surroundings when the finger lifts. */
	private static class FillTool extends DiskTool
	{
		private boolean[] m_region;

		@Override
		public void down(float x, float y)
		{
			m_region = new boolean[s_pixels.length];
			super.down(x, y);
		}

		@Override
		boolean dab(int i, float d, float r)
		{
			return m_region[i] = true;
		}

		@Override
		public boolean up(float x, float y)
		{
			super.up(x, y);
			fillFromSurroundings(m_region);
			return m_changed;
		}
	}

	/** The line removers' band around the finger's path. */
	private static class WireTool extends FillTool
	{
		@Override
		float radius()
		{
			return 2 * s_wire_thickness + 0.5f;
		}
	}

	/** Adds the pixels inside the drawn shape, closed from the last point to the first, to the selection. */
	private static class LassoTool implements Tool
	{
		private final ArrayList<float[]> m_points = new ArrayList<>();

		@Override
		public void down(float x, float y)
		{
			m_points.clear();
			m_points.add(new float[] {x, y});
		}

		@Override
		public void move(float x, float y)
		{
			m_points.add(new float[] {x, y});
		}

		/** Row by row, the pixel centres between the 1st and 2nd, 3rd and 4th... crossings of the outline. */
		@Override
		public boolean up(float x, float y)
		{
			move(x, y);
			boolean changed = false;
			int n = m_points.size();
			ArrayList<Float> xs = new ArrayList<>();
			for (int row = 0; row < s_height; row++)
			{
				float yc = row + 0.5f;
				xs.clear();
				for (int k = 0; k < n; k++)
				{
					float[] a = m_points.get(k), b = m_points.get((k + 1) % n);
					if ((a[1] <= yc) != (b[1] <= yc))
						xs.add(a[0] + (yc - a[1]) * (b[0] - a[0]) / (b[1] - a[1]));
				}
				Collections.sort(xs);
				for (int k = 0; k + 1 < xs.size(); k += 2)
					for (int col = Math.max(0, (int) Math.ceil(xs.get(k) - 0.5f)); col < Math.min(s_width, Math.ceil(xs.get(k + 1) - 0.5f)); col++)
						changed |= select(row * s_width + col, true);
			}
			return changed;
		}
	}

	/**
	 * A finger on the source marker moves it; elsewhere it stamps: a pixel takes the one under the
	 * marker plus its offset from the pixel where the stroke began (mirrored as set), full
	 * inside (1 - feather) of the radius and fading to nothing at its edge, times the flow.
	 */
	private static class CloneStampTool extends DiskTool
	{
		private boolean m_moving_source;
		private float m_start_x, m_start_y;
		private int[] m_before;
		private float[] m_weight;

		@Override
		public void down(float x, float y)
		{
			m_moving_source = s_source_visible && Math.hypot(x - s_source_x, y - s_source_y) <= radius();
			m_start_x = m_x = x;
			m_start_y = m_y = y;
			m_changed = false;
			m_before = s_history.get(s_history_pos).pixels;
			m_weight = new float[s_pixels.length];
			if (!m_moving_source)
				super.down(x, y);
		}

		@Override
		public void move(float x, float y)
		{
			if (!m_moving_source)
			{
				super.move(x, y);
				return;
			}
			s_source_x += x - m_x;
			s_source_y += y - m_y;
			m_x = x;
			m_y = y;
		}

		@Override
		boolean dab(int i, float d, float r)
		{
			float inner = r * (1 - s_feather);
			float w = s_flow * (d <= inner ? 1 : (r - d) / (r - inner));
			if (w <= m_weight[i])
				return false;
			m_weight[i] = w;
			int ox = i % s_width - (int) m_start_x, oy = i / s_width - (int) m_start_y;
			if (s_mirroring == 1 || s_mirroring == 3)
				ox = -ox;
			if (s_mirroring == 2 || s_mirroring == 3)
				oy = -oy;
			int sx = Math.max(0, Math.min(s_width - 1, (int) s_source_x + ox));
			int sy = Math.max(0, Math.min(s_height - 1, (int) s_source_y + oy));
			s_pixels[i] = mix(m_before[i], m_before[sy * s_width + sx], w);
			return true;
		}
	}

	/** a and b mixed channel by channel, w parts of b. */
	private static int mix(int a, int b, float w)
	{
		int c = 0;
		for (int shift = 0; shift < 32; shift += 8)
			c |= Math.round(((a >>> shift) & 0xFF) * (1 - w) + ((b >>> shift) & 0xFF) * w) << shift;
		return c;
	}

	/**
	 * Writes the edited image scaled to width x height as format (401 jpeg, 402 png, 403 tiff,
	 * which the platform can't encode: the JVM's image I/O writes it).
	 */
	public static synchronized boolean saveImage(String path, int width, int height, int format, int quality)
	{
		Bitmap bmp = Bitmap.createScaledBitmap(Bitmap.createBitmap(s_pixels, s_width, s_height, Bitmap.Config.ARGB_8888), width, height, true);
		try (FileOutputStream out = new FileOutputStream(path))
		{
			if (format != 403)
				return bmp.compress(format == 402 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
			int[] pixels = new int[width * height];
			bmp.getPixels(pixels, 0, width, 0, 0, width, height);
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, width, height, pixels, 0, width);
			return javax.imageio.ImageIO.write(img, "tiff", out);
		} catch (IOException e)
		{
			return false;
		}
	}

	/** The folder of the session that saveSession writes and restoreLastSession reads. */
	public static synchronized void setSessionDirectory(String path)
	{
		s_session_dir = path;
	}

	public static boolean isSessionSaved(String path)
	{
		return new File(path, KSessionFile).exists();
	}

	/** Writes the image and its whole history, and the tool settings, to the session folder. */
	public static synchronized boolean saveSession()
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(s_session_dir, KSessionFile)))))
		{
			for (int v : new int[] {s_edit_tool, s_retouch_mode, s_brush_size, s_tap_size, s_wire_thickness, s_mirroring, s_clone_base})
				out.writeInt(v);
			for (float v : new float[] {s_feather, s_flow, s_source_x, s_source_y})
				out.writeFloat(v);
			out.writeBoolean(s_cloning);
			out.writeBoolean(s_source_visible);
			out.writeInt(s_width);
			out.writeInt(s_height);
			out.writeInt(s_history.size());
			out.writeInt(s_history_pos);
			for (HistoryItem item : s_history)
			{
				for (int c : item.pixels)
					out.writeInt(c);
				for (boolean selected : item.mask)
					out.writeBoolean(selected);
			}
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Reads back what saveSession wrote: the image as it was left, with its history, and the tool
	 * settings; the app is told the menu of that tool (1 none, 3 removal, 4 clone stamp).
	 */
	public static synchronized boolean restoreLastSession()
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(s_session_dir, KSessionFile)))))
		{
			s_edit_tool = in.readInt();
			s_retouch_mode = in.readInt();
			s_brush_size = in.readInt();
			s_tap_size = in.readInt();
			s_wire_thickness = in.readInt();
			s_mirroring = in.readInt();
			s_clone_base = in.readInt();
			s_feather = in.readFloat();
			s_flow = in.readFloat();
			s_source_x = in.readFloat();
			s_source_y = in.readFloat();
			s_cloning = in.readBoolean();
			s_source_visible = in.readBoolean();
			s_width = in.readInt();
			s_height = in.readInt();
			int count = in.readInt();
			s_history_pos = in.readInt();
			s_history.clear();
			for (int k = 0; k < count; k++)
			{
				int[] pixels = new int[s_width * s_height];
				boolean[] mask = new boolean[pixels.length];
				for (int i = 0; i < pixels.length; i++)
					pixels[i] = in.readInt();
				for (int i = 0; i < mask.length; i++)
					mask[i] = in.readBoolean();
				s_history.add(new HistoryItem(pixels, mask));
			}
			s_pixels = new int[s_width * s_height];
			s_mask = new boolean[s_pixels.length];
			restore(s_history.get(s_history_pos));
			s_show_original = false;
			s_zoom = 1;
			s_host.onAction(PEAction.KChooseActiveMenu.getId(), s_cloning ? 4 : s_edit_tool != EEditTool.KMoveTool ? 3 : 1, 0);
			historyChanged();
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * A tiff or raw file decoded and scaled by scale, for the picker's thumbnails and the editor's
	 * image; null when the JVM can't decode the file.
	 * The caller rotates it.
	 */
	public static android.graphics.Bitmap buildThumbnail(com.sydetro.imagepicker.CacheManager cache_manager,
			String path, int width, int height, float scale, int rotation, int image_type,
			com.sydetro.photoeditor.ImageOptions options)
	{
		java.awt.image.BufferedImage img;
		try
		{
			img = javax.imageio.ImageIO.read(new java.io.File(path));
		}
		catch (java.io.IOException e)
		{
			return null;
		}
		if (img == null)
			return null;
		int w = Math.max(1, (int)(img.getWidth() * scale));
		int h = Math.max(1, (int)(img.getHeight() * scale));
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = img.getRGB(x * img.getWidth() / w, y * img.getHeight() / h);
		return cache_manager.createBitmap(pixels, w, h);
	}

}
