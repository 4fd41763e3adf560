/*
 * Helpers for the export options. getResolutionList builds output sizes by halving the image and
 * rounding up, and parseResolutionString turns one of those strings back into a Size. The factory
 * methods wrap format names and resolutions in ExportSettingsAdapter groups or build an
 * ExportWithAdapter of image-sending activities. TOUCH_LISTENER consumes every touch on a view it
 * is set on.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.touchretouch4.Size;

import java.util.ArrayList;
import java.util.List;

public class ExportPanelAdapters {

    public static final int FORMAT_GROUP_INDEX     = 0;
    public static final int RESOLUTION_GROUP_INDEX = 1;

    public static final String FORMAT_GROUP_HEADER     = "Format";
    public static final String RESOLUTION_GROUP_HEADER = "Resolution";

    /**
     * Only LOW_QUALITY is used, as the lower limit on the long side.
     */
    static final int ORIGINAL_QUALITY = 0;
    static final int LOW_QUALITY = 640;
    static final int MEDIUM_QUALITY = 1280;
    static final int HIGH_QUALITY = 2560;
    static final int HIGHEST_QUALITY = 5120;

    static final String RESOLUTION_SEPARATOR = " x ";

    public static final String[]   FORMAT_NAMES = {"JPEG", "PNG", "TIFF"};
    public static final int[]      FORMATS      = {  401,   402,   403};

   /**
    * Returning true consumes every touch event, so touches stop at the view it is attached to.
    */
   public static View.OnTouchListener TOUCH_LISTENER = new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         return true;
      }
   };

   /**
    * Division rounded up as (quotient - 1 + size) / quotient; 1501 with quotient 2 gives 1502 / 2
    * = 751.
    */
   private static int sampleSize(int size, int quotient) {
        return (quotient - 1 + size) / quotient;
    }

    private static String getResolution(int w, int h, int quotient) {
        return String.format("%d%s%d", sampleSize(w, quotient), RESOLUTION_SEPARATOR, sampleSize(h, quotient));
    }

    /**
     * Splits at the first " x " and parses both sides, so "2000 x 1500" gives 2000 and 1500.
     * Returns null when the separator is missing, and a non-numeric side makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static Size parseResolutionString(String resolution) {
        final int index = resolution.indexOf(RESOLUTION_SEPARATOR);
        Size size = null;
        if (index >= 0) {
           final int w = Integer.valueOf(resolution.substring(0, index));
           final int h = Integer.valueOf(resolution.substring(index + RESOLUTION_SEPARATOR.length()));
           size = new Size(w, h);
        }
           return size;
    }

    public static String[] getResolutionList(int w, int h) {
        int size = Math.max(w, h);
        List<String> resolutions = new ArrayList<String>();
        // Doubles the quotient while the long side stays at or above LOW_QUALITY, and always keeps
        // at least the full size, largest first. For 4000 x 3000 the long side goes 4000, 2000,
        // 1000 and stops at 500; 500 x 400 yields only "500 x 400".
        for (int quotient = 1; (sampleSize(size, quotient) >= LOW_QUALITY) || (resolutions.size() < 1); quotient *= 2) {
            resolutions.add(getResolution(w, h, quotient));
        }
        return resolutions.toArray(new String[resolutions.size()]);
    }

    public static ExportSettingsAdapter getExportSettingsAdapter(int w, int h) {
       ExportSettingsAdapter.Group formats = new ExportSettingsAdapter.Group(
             FORMAT_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(FORMAT_NAMES));
       ExportSettingsAdapter.Group resolutions = new ExportSettingsAdapter.Group(
             RESOLUTION_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(getResolutionList(w, h)));
       return new ExportSettingsAdapter(new ExportSettingsAdapter.Group[] {
             formats, resolutions});
    }

    /**
     * Builds the same two groups as the overload above, with the given indices preselected in
     * each.
     */
    public static ExportSettingsAdapter getExportSettingsAdapter(int w, int h, int formats_selected, int resolution_selected) {
       ExportSettingsAdapter.Group formats = new ExportSettingsAdapter.Group(
             FORMAT_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(FORMAT_NAMES), formats_selected);
       ExportSettingsAdapter.Group resolutions = new ExportSettingsAdapter.Group(
             RESOLUTION_GROUP_HEADER, ExportSettingsAdapter.Item.createItems(getResolutionList(w, h)), resolution_selected);
       return new ExportSettingsAdapter(new ExportSettingsAdapter.Group[] {
             formats, resolutions});
    }

    public static ExportWithAdapter getExportWithAdapter(Context c, ExportWithAdapter.OnClickPageItemListener listener) {
       ActivityResolver.ItemWithPriority<Intent>[] intents = ActivityResolver.getActivities(c, ActivityResolver.ACTION_SEND_IMAGE);
       return new ExportWithAdapter(c, intents, listener);
    }
}
