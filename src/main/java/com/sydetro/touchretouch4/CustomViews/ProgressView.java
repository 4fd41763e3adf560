/*
 * Shows a title and a percentage text from an inflated layout, plus a thin line along the bottom
 * edge whose length follows an animated progress value. Callers push target values through
 * setProgress or accelerateToMaxProgressValue, and each measure and draw pass pulls getProgress.
 * getProgress moves the shown value toward the target by speed times elapsed time, bending the
 * speed with acceleration or deceleration coefficients. Since getProgress requests layout and
 * invalidation on every step, and onMeasure requests layout again, the view keeps redrawing until
 * the value reaches the maximum. Passing the minimum value restarts the timing and fires the
 * listener's onStart; reaching the maximum fires onFinish.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydetro.touchretouch4.R;

/**
 * Handmade progress view with an animated progress line and percentage text
 */
public class ProgressView extends FrameLayout {

    /**
     * animated progress value
     */
    private float m_current_progress;
    /**
     * actual progress value
     */
    private float m_real_progress;
    /**
     * progress value which is rendering
     */
    private float m_draw_progress;
    /**
     * last time of update
     */
    private long m_last_call;
    /**
     * time of the start of animation
     */
    private long m_anim_start;
    /**
     * current value of the animation speed (in progress percents per second)
     */
    private float m_animation_speed;
    /**
     * minimal value of acceleration
     */
    private float min_acceleration_coefficient = 1.001f;
    /**
     * maximal value of acceleration
     */
    private float max_acceleration_coefficient = 1.01f;
    /**
     * minimal value of deceleration
     */
    private float min_deceleration_coefficient = 1.001f;
    /**
     * maximal value of deceleration
     */
    private float max_deceleration_coefficient = 1.5f;

    /**
     * Bounds used for clamping; init sets them to 0 and 100, and nothing shown changes them.
     */
    private float m_progress_min_value;
    private float m_progress_max_value;

    /**
     * Measured size in pixels, cached by onMeasure for drawing.
     */
    private int m_width;
    private int m_height;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected float m_progress_line_height;
    private TextView m_title;
    private TextView m_percentage;
    private float m_progress_shift_y; //shift for progress line

    protected Paint m_progress_fg_paint;
    protected Paint m_progress_bg_paint;

    private OnProgressListener m_progress_listener;
    /**
     * Set once onFinish has been delivered so that it fires only once per start; it is only set
     * while a listener is attached, and it is cleared by onProgressAnimationStart.
     */
    private boolean m_progress_animation_finished;
    /**
     * When true, every getProgress step doubles the speed.
     */
    private boolean m_accelerate_to_max_progress;

    public void init(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        final View v = getLayout(context);
        m_title = (TextView) v.findViewById(R.id.txtTitle);
        m_percentage = (TextView) v.findViewById(R.id.txtPercentage);
        //progress line
        Resources res = context.getResources();
        // The dimension is rounded to whole pixels before it is used as the stroke width for both
        // paints.
        m_progress_line_height = Math.round(res.getDimension(R.dimen.progress_line_height));
        // Must run after m_progress_line_height is set, because the paints copy it as their stroke
        // width.
        initProgressPaint(res);
        m_real_progress = 0.0f;
        m_current_progress = 0.0f;
        m_progress_min_value = 0.0f;
        m_progress_max_value = 100.0f;
        m_progress_listener = null;
        m_progress_animation_finished = false;
        m_accelerate_to_max_progress = false;
    }

    public View getLayout(Context context){
        return inflate(context, R.layout.view_progress_bar_quick, this);
    }

    public void initProgressPaint(Resources res){
        m_progress_fg_paint = new Paint();
        m_progress_fg_paint.setAntiAlias(true);
        m_progress_fg_paint.setColor(res.getColor(R.color.white));
        m_progress_fg_paint.setStyle(Paint.Style.STROKE);
        m_progress_fg_paint.setStrokeWidth(m_progress_line_height);
        m_progress_bg_paint = new Paint();
        m_progress_bg_paint.setAntiAlias(true);
        m_progress_bg_paint.setColor(res.getColor(R.color.grey));
        m_progress_bg_paint.setStyle(Paint.Style.STROKE);
        m_progress_bg_paint.setStrokeWidth(m_progress_line_height);
    }

    public synchronized void setOnProgressListener(OnProgressListener listener) {
        m_progress_listener = listener;
    }

    public synchronized OnProgressListener getOnProgressListener() {
        return m_progress_listener;
    }

    private void onProgressAnimationStart() {
        m_progress_animation_finished = false;
        m_accelerate_to_max_progress = false;
        if (m_progress_listener != null) {
            m_progress_listener.onStart();
        }
    }

    /**
     * Delivers onFinish only on the first call after a start; later calls just keep the flag set.
     */
    private void onProgressAnimationFinish() {
        if (m_progress_listener != null) {
            if (!m_progress_animation_finished) {
                m_progress_listener.onFinish();
            }
            m_progress_animation_finished = true;
        }
    }

    /**
     * Has a side effect: whenever the animated value has reached the maximum, this calls
     * onProgressAnimationFinish, so polling it from measure or draw is what delivers onFinish.
     */
    public synchronized boolean isProgressAnimationFinished() {
        boolean finished = (m_current_progress >= m_progress_max_value);
        if (finished) {
            onProgressAnimationFinish();
        }
        return finished;
    }

    /**
     * Maps a percentage to pixels on a 0 to 100 scale; for example, 25 on a 400 px wide view gives
     * 100 px.
     */
    private synchronized float getLineWidth (float progress){
        return (progress/100f) * m_width;
    }

    /**
     * reset progress to the minimal value
     */
    public synchronized void reset() {
        // The animated value is set first so the bar jumps straight back; setProgress then
        // restarts the timer and fires onStart.
        m_current_progress = m_progress_min_value;
        setProgress(m_progress_min_value);
    }

    /**
     * set some progress (in percents)
     *
     * @param progress
     */
    public synchronized void setProgress(float progress) {
        long curr_time = System.currentTimeMillis();
        // Clamps the target into the min to max range, so 130 becomes 100.
        float current_progress = Math.max(Math.min(progress, m_progress_max_value), m_progress_min_value);
        float min_speed = 0.01f;
        m_real_progress = current_progress;
        // Compares the raw argument rather than the clamped one, so only an exact minimum restarts
        // the animation; -5 is clamped to 0 but does not restart it.
        if (progress == m_progress_min_value) {
            m_anim_start = curr_time;
            m_last_call = curr_time;
            onProgressAnimationStart();
        } else if (progress == m_progress_max_value) {
            m_animation_speed = 0.0f;
        }
        float dt = ((float) (curr_time - m_anim_start)) / 1000.0f;
        // Average rate since the start; for example, setProgress(40) two seconds after the start
        // gives a speed of 20 percent per second. A dt of 0.01 s or less falls back to 0.01.
        m_animation_speed = (dt > min_speed) ? m_real_progress / dt : min_speed;
        // Redraw and relayout are posted to the view's thread, so setProgress can be called from a
        // worker thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                requestLayout();
            }
        });
    }

    /**
     * forces progress animation to reach 100% progress value in the nearest time
     */
    public synchronized void accelerateToMaxProgressValue() {
        m_accelerate_to_max_progress = true;
        // The floor of 1 percent per second means the doubling in getProgress always has something
        // to grow; from 1 it reaches 1024 after ten steps.
        m_animation_speed = Math.max(m_animation_speed, 1.0f);
        m_real_progress = m_progress_max_value;
        requestLayout();
    }

    /**
     * get current value of progress
     */
    public float getProgress() {
        return getProgress(System.currentTimeMillis());
    }
    /**
     * get current value of progress
     */
    private synchronized float getProgress(long curr_time) {
        float ret_val;
        // Once the maximum is reached, the value stops advancing and the maximum is returned.
        if (isProgressAnimationFinished()) {
            ret_val = m_progress_max_value;
        } else {
            float min_dt = 0.001f;
            // The step is at least one millisecond, so two calls within the same millisecond still
            // move the value.
            float dt = Math.max(((float) (curr_time - m_last_call) / 1000.0f), min_dt); //time interval from the last update in seconds
            m_last_call = curr_time;
            requestLayout();
            postInvalidate();
            // Slows down if this step would overshoot the target by one percent or more, and
            // speeds up if it would still fall short; a landing within that one percent band
            // leaves the speed unchanged.
            if (m_current_progress + m_animation_speed * dt >= m_real_progress + 1) { //deceleration
                m_animation_speed /= getDecelerationCoefficient(m_current_progress, m_real_progress);
            } else if (m_current_progress + m_animation_speed * dt < m_real_progress) { //acceleration
                m_animation_speed *= getAccelerationCoefficient(m_current_progress, m_real_progress);
            }
            if (m_accelerate_to_max_progress) {
                m_animation_speed *= 2.0f;
            }

            // m_current_progress itself may pass the maximum; only the returned value is clamped.
            m_current_progress += m_animation_speed * dt;
            ret_val = Math.max(Math.min(m_current_progress, m_progress_max_value), m_progress_min_value);
        }
        return ret_val;
    }

    /**
     * @param current_value - current value of progress
     * @param real_value    - actual progress value
     * @return acceleration value for current and actual progress values
     */
    private float getAccelerationCoefficient(float current_value, float real_value) {
        // Scales linearly with the remaining gap relative to the target. For current 30 and target
        // 50: 1.001 + (0.009 / 50) * 20 = 1.0046, so a speed of 20 becomes about 20.09.
        return min_acceleration_coefficient + ((max_acceleration_coefficient - min_acceleration_coefficient) / real_value) * (real_value - current_value);
    }

    /**
     * @param current_value - current value of progress
     * @param real_value    - actual progress value
     * @return deceleration value for current and actual progress values
     */
    private float getDecelerationCoefficient(float current_value, float real_value) {
        // When the target is the maximum, the mildest factor is used so the bar does not stall
        // before 100. Otherwise the factor grows with the overshoot; for target 60 and current 70:
        // 1.001 + (0.499 / 40) * 10 ≈ 1.126.
        return (real_value == m_progress_max_value) ? min_deceleration_coefficient : (min_deceleration_coefficient + ((max_deceleration_coefficient - min_deceleration_coefficient) / (m_progress_max_value - real_value)) * (current_value - real_value));
    }

    public void setTitle(int res_id) {
        m_title.setText(res_id);
    }

    public void setTitle(String title) {
        m_title.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        boolean finished = isProgressAnimationFinished();
        if(!finished) {
            // Advances the animation here as well as in onDraw, so each frame moves the value
            // twice.
            m_draw_progress = getProgress();
           // The cast truncates, so 57.9 is shown as "57%".
           m_percentage.setText(String.format("%d%%", (int) m_draw_progress));
        }else{
            m_percentage.setText(String.format("%d%%", (int) m_progress_max_value));
        }
        requestLayout();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //width and height of custom view
        m_width = getMeasuredWidth();
        m_height = getMeasuredHeight();

        // The stroke is centred on the line, so moving up by half its height keeps it inside the
        // view; for a height of 60 and a line of 4, y = 58 and the stroke covers 56 to 60.
        m_progress_shift_y = m_height - m_progress_line_height / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When finished, only the full-width foreground line is drawn.
        if (isProgressAnimationFinished()) {
            canvas.translate(0, m_progress_shift_y);
            canvas.drawLine(0, 0, m_width, 0, m_progress_fg_paint);
            // Undoes the translation so the canvas is left as it was found.
            canvas.translate(0, -m_progress_shift_y);

        } else {

            canvas.translate(0, m_progress_shift_y);
            canvas.drawLine(0, 0, m_width, 0, m_progress_bg_paint);
            // The background line spans the full width, and the foreground line is drawn over it
            // with a length that follows the animated progress.
            canvas.drawLine(0, 0, getLineWidth(getProgress()), 0, m_progress_fg_paint);
            canvas.translate(0, -m_progress_shift_y);

        }

    }

    /**
     * Callbacks for the start and end of the animation; they run on whatever thread called the
     * method that triggered them.
     */
    public interface OnProgressListener {
        void onStart();
        void onFinish();
    }

}
