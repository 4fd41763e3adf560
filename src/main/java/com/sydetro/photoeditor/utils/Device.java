/*
 * Classifies the screen as phone, phablet or tablet from its smallest width in dp and, below
 * tablet size, its physical diagonal in inches; it also reports portrait or landscape from the
 * pixel sizes.
 */
package com.sydetro.photoeditor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class Device {
	public static final int PHONE = 0;
	public static final int PHABLET = 1;
	public static final int TABLET = 2;

	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	
	/**
	 * Divides pixel sizes by dots per inch. Example: 1080x1920 at 420 dpi gives about 2.57 by 4.57
	 * inches, a 5.25 inch diagonal.
	 */
	private static float getDiagonalInchSize(Context c) {
		final DisplayMetrics m = c.getResources().getDisplayMetrics();

        float xdpi = 0, ydpi = 0, dpi = 0;

        WindowManager window_manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        int rotation = window_manager.getDefaultDisplay().getRotation();

		// For 90 and 270 degree rotations xdpi and ydpi are swapped before being paired with
		// widthPixels and heightPixels.
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			xdpi = m.xdpi;
			ydpi = m.ydpi;
		} else {
			xdpi = m.ydpi;
			ydpi = m.xdpi;
		}

		dpi = (Math.min(xdpi, ydpi));

        /*fall back to densityDpi when the reported dpi differs from it too much*/
		if (Math.abs(dpi - m.densityDpi) > 40) {
            // Example: a reported 160 against a densityDpi of 320 differs by 160, so both axes use
            // 320.
            xdpi = ydpi = dpi = m.densityDpi;
        }

		final float w_inch = m.widthPixels / xdpi;
		final float h_inch = m.heightPixels / ydpi;

		return (float) Math.sqrt(w_inch * w_inch + h_inch * h_inch);
	}

	public static int getType(Context c) {
		final DisplayMetrics m = c.getResources().getDisplayMetrics();
		// Example: 720x1280 pixels at density 2 gives 360dp, below tablet size, so the diagonal
		// and the 400dp mark decide.
		final float smallestWidthDP = Math.min(m.widthPixels, m.heightPixels) / m.density;
		if (smallestWidthDP >= 500) {
			return Device.TABLET;
		} else {
			final float inches = getDiagonalInchSize(c);
			if (inches >= 5.2 || smallestWidthDP >= 400) {
				return Device.PHABLET;
			} else {
                return Device.PHONE;
            }
		}
	}

	public static int getOrientation(Context c) {
		return getOrientation(c.getResources().getDisplayMetrics());
	}

	public static int getOrientation(DisplayMetrics m) {
		// A square screen counts as landscape.
		return m.widthPixels < m.heightPixels ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
	}
}
