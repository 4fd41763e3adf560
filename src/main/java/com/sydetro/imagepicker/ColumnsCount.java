package com.sydetro.imagepicker;

import android.content.Context;

import com.sydetro.photoeditor.utils.Device;

/**
 * Least number of grid columns for each thumb size (small, medium, big), by orientation.
 */
public class ColumnsCount {
    /**
     * Rows are orientations and columns thumb sizes, so COLUMNS[1][1] gives 4 medium thumbs in
     * landscape.
     */
    private static final int[][] COLUMNS = {
            {4, 3, 1},  // portrait
            {6, 4, 1}   // landscape
    };

    public static int get(Context context, int thumb_size) {
        return COLUMNS[Device.getOrientation(context)][thumb_size];
    }
}
