/*
 * A SeekBar that swaps the stock thumb for a transparent drawable and paints its own thumb as two
 * concentric circles: a white outer disc with a smaller coloured disc on top. The circles sit at
 * the horizontal position that matches the current progress. onMeasure caches the padded content
 * box and the pixels per progress unit, and onDraw uses these after the platform has drawn the
 * track. Radii are given in dp and converted with the display metrics; increaseThumbSize and
 * decreaseThumbSize switch between the base radii and the base plus 2 dp.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.sydetro.touchretouch4.R;

public class SeekBarCustomThumb extends SeekBar
{
    /**
     * Radii in dp for the outer and inner thumb circles.
     */
    private int THUMB_SIZE = 9;
    private int THUMB_ICON_SIZE = 7;

    private int PROGRESS_STROKE_WIDTH = 5;


    private int m_width;
    private int m_height;
    private int m_cx;
    private int m_cy;
    private float m_division;
    private Paint m_progress_paint;

    /**
     * Vertical offset added to the thumb's y coordinate.
     */
    private float m_progress_offset;

    private float m_thumb_radius;
    private float m_smaller_thumb_radius;
    private Paint m_thumb_paint;
    private Paint m_smaller_thumb_paint;

    public SeekBarCustomThumb(Context context)
    {
        super(context);
        init(context);
    }

    public SeekBarCustomThumb(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context);
    }

    public SeekBarCustomThumb(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Overrides the initial 5 with 3 dp in pixels, truncated to an int; 3 dp at a density of
        // 2.625 gives 7.875, which becomes 7.
        PROGRESS_STROKE_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        m_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE, context.getResources().getDisplayMetrics());
        m_smaller_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE, context.getResources().getDisplayMetrics());
        // A transparent thumb keeps the SeekBar's touch and drag handling but draws nothing, so
        // only the circles from drawThumb are visible.
        setThumb(new ColorDrawable(Color.TRANSPARENT));
        initProgressPaint(context);
        initThumbPaint(context);
    }

    @Override
    public boolean isInEditMode()
    {
        return true;
    }

    private void initProgressPaint(Context context)
    {
        Paint paint = new Paint();
        paint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        paint.setColor(Color.BLACK);
        m_progress_paint = paint;

        paint = new Paint();
        paint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
    }

    private void initThumbPaint(Context context)
    {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        m_thumb_paint = paint;

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.caribbean_green));
        paint.setAntiAlias(true);
        m_smaller_thumb_paint = paint;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width and height exclude padding; the thumb is centred vertically within the
        // content area.
        m_width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        m_height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        m_cx = getPaddingLeft() + m_width / 2;
        m_cy = getPaddingTop() + m_height / 2;
        // Pixels per progress unit; a 300 px content width with a max of 100 gives 3, so a
        // progress of 40 puts the thumb 120 px right of the left padding.
        m_division = m_width / (float)(getMax());
    }

    private float getProgressLineLength()
    {
        return getProgress() * m_division;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawThumb(canvas);
    }

    protected void drawProgressLine(Canvas canvas)
    {
        canvas.drawLine(m_cx, getPaddingTop() + m_cy + m_progress_offset, getPaddingLeft() + getProgress(), getPaddingTop() + m_cy + m_progress_offset, m_progress_paint);
    }

    protected void drawThumb(Canvas canvas)
    {
        // The outer circle is drawn first so the smaller coloured circle is painted on top of it,
        // giving a ring.
        canvas.drawCircle(getPaddingLeft() + getProgressLineLength(), m_cy+m_progress_offset , m_thumb_radius, m_thumb_paint);
        canvas.drawCircle(getPaddingLeft() + getProgressLineLength(), m_cy+m_progress_offset , m_smaller_thumb_radius, m_smaller_thumb_paint);
    }

    /**
     * Adds 2 dp to both radii; the view is not invalidated here, so the change shows on the next
     * redraw.
     */
    public void increaseThumbSize(){
        m_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE + 2, getContext().getResources().getDisplayMetrics());
        m_smaller_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE + 2, getContext().getResources().getDisplayMetrics());
    }

    public void decreaseThumbSize(){
        m_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE, getContext().getResources().getDisplayMetrics());
        m_smaller_thumb_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_ICON_SIZE, getContext().getResources().getDisplayMetrics());
    }
}
