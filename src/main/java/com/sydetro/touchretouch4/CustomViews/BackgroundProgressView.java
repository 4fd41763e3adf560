package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background strip behind a brush parameter's seek bar. BrushComplexParams keeps slots for three
 * of them but sets none yet.
 */
public class BackgroundProgressView extends View {
    /**
     * Only the inflation constructor exists, so this view comes from layout XML.
     */
    public BackgroundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
