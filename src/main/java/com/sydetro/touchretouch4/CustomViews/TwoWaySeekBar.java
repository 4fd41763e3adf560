/*
 * Recentres a SeekBar's progress on zero and draws the bar itself. getValue and setValue shift by
 * half of max, and onDraw paints a gray track, a white bar between the middle and the thumb, and a
 * white circle as the thumb, without calling the base drawing. For example, with max 100, progress
 * 50 reads as 0 and setValue(-20) sets progress 30.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

/**
 * Seek bar whose value runs from -max/2 to max/2 around its middle; the filled part is drawn from
 * the middle to the thumb.
 */
public class TwoWaySeekBar extends SeekBar {

    private final Paint m_track_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_fill_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwoWaySeekBar(Context context) {
        super(context);
        m_track_paint.setColor(Color.GRAY);
        m_fill_paint.setColor(Color.WHITE);
        // Starts at value 0; with an odd max such as 101 the integer half is 50.
        setProgress(getMax() / 2);
    }

    public int getValue() {
        return getProgress() - getMax() / 2;
    }

    public void setValue(int value) {
        setProgress(value + getMax() / 2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        final float cy = getHeight() / 2f, half = getHeight() / 8f;
        final float middle = (left + right) / 2f;
        // Math.max guards against dividing by zero when max is 0, which puts the thumb at the left
        // edge.
        final float thumb = left + (right - left) * getProgress() / Math.max(1, getMax());
        canvas.drawRect(left, cy - half / 2, right, cy + half / 2, m_track_paint);
        canvas.drawRect(Math.min(middle, thumb), cy - half, Math.max(middle, thumb), cy + half, m_fill_paint);
        canvas.drawCircle(thumb, cy, half * 2, m_fill_paint);
    }
}
