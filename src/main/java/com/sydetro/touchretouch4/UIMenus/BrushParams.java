/*
 * Abstract base for brush panels that provides the brush size limits, the conversion between pixel
 * sizes and 0 to 1 seek positions, a small icon bounce, and auto-hiding. A view is auto-hidden by
 * stamping a time into its tag on every change and having a background thread poll that stamp
 * until the view has been idle for the delay, after which it hides the whole panel or just that
 * view on the UI thread. Subclasses supply the layout, show, hide, applyBrushParams and
 * onProgressChanged, while this class fixes thumb resizing on drag start and end.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.CustomViews.SeekBarCustomThumb;
import com.sydetro.touchretouch4.R;

public abstract class BrushParams extends MenuPanel implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Not final: initBrushValues sets these to the unscaled sizes below times the density, and
     * KMinBrushSize stays unscaled.
     */
    private static final int KUnscaledMaxBrushSize = 50, KUnscaledDefaultBrushSize = 18, KUnscaledDefaultCSBrushSize = 30;
    public static int KMaxBrushSize = KUnscaledMaxBrushSize, KDefaultBrushSize = KUnscaledDefaultBrushSize,
            KDefaultCSBrushSize = KUnscaledDefaultCSBrushSize;
    /**
     * Defaults for feather and flow as fractions from 0 to 1.
     */
    public static float KDefaultFeather = 0.2f, KDefaultFlow = 0.8f;
    public static final int KMinBrushSize = 4;

    /**
     * Idle times in milliseconds before the preview circle and the panel are auto-hidden, and the
     * fade duration.
     */
    public static final int KAutoHideCircleTimeMs = 1000;
    public static final int KAutoHidePanelTimeMs = 3000;
    public static final int KAnimDurMs = 200;

    public static void initBrushValues(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // The same on every call: at density 2, 50 becomes 100 and 18 becomes 36.
        KMaxBrushSize = (int) (KUnscaledMaxBrushSize * displaymetrics.density);
        KDefaultBrushSize = (int) (KUnscaledDefaultBrushSize * displaymetrics.density);
        KDefaultCSBrushSize = (int) (KUnscaledDefaultCSBrushSize * displaymetrics.density);
    }

    /**
     * Maps 0 to 1 onto the range from KMinBrushSize to KMaxBrushSize and rounds; with max 50: 0
     * gives 4, 0.5 gives 27 and 1 gives 50.
     */
    public static int getBrushSizePx(float normalized_size) {
        return Math.round(KMinBrushSize + (KMaxBrushSize - KMinBrushSize) * normalized_size);
    }

    /**
     * Inverse of getBrushSizePx clamped to 0 to 1; with max 50, 27 gives 0.5 and 2 gives 0.
     */
    public static float getNormalizedBrushSize(float size_px) {
        return Math.max(0.0f, Math.min(1.0f, (size_px - KMinBrushSize) / (KMaxBrushSize - KMinBrushSize)));
    }

    public BrushParams(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    /**
     * Scales the view up to 1.15 around its center over 100 ms and back down over 100 ms; the
     * caller's listener is attached to the second step, so it fires about 200 ms after the call.
     */
    protected void iconAnimation(final View v, final AnimationEndListener listener){
        Animation zoomInAnimation, zoomOutAnimation; //scale up, then back to normal size

        final float value_to = 1.15f;
        final int value_from = 1;

        //push button Animation
        zoomOutAnimation = new ScaleAnimation(
            value_to,value_from,
            value_to,value_from,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f);
        final int duration = 100;
        zoomOutAnimation.setDuration(duration);
        zoomOutAnimation.setAnimationListener(listener);


        /*pull button Animation; when it ends, the push button animation
        * is started*/
        zoomInAnimation = new ScaleAnimation(
            value_from,value_to,
            value_from,value_to,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f);
        zoomInAnimation.setDuration(duration);
        zoomInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                v.startAnimation(zoomOutAnimation);
            }});

        v.startAnimation(zoomInAnimation);
    }

    /**
     * Fades the view in and starts its 1 s idle countdown.
     */
    protected void showBrushInfo(View view) {
        showView(view, getAnimation(R.anim.fade_in, KAnimDurMs));
        setViewLastActionTime(view);
        hideViewAfterDelay(KAutoHideCircleTimeMs, view);
    }

    protected void updatePanel(View view) {
        setViewLastActionTime(view);
        hideViewAfterDelay(KAutoHidePanelTimeMs, view);
    }

    /**
     * The timestamp lives in the view's tag; these methods synchronize on this panel so the timer
     * thread and the UI thread use the same lock.
     */
    protected synchronized void setViewLastActionTime(View view) {
        Long time = System.currentTimeMillis();
        view.setTag(R.id.lastModifiedTimeTag, time);
    }

    /**
     * Requires the view's tag to be set first, since getViewLastActionTime unboxes it; both
     * callers stamp the view before calling this.
     */
    protected void hideViewAfterDelay(final long delay_ms, final View view) {
        Thread timer = new Thread() {
            @Override
            public void run() {
                long dt;
                // Polls every tenth of the delay, e.g. every 100 ms for 1000 ms, and keeps waiting
                // while the last change is within the delay, so each new stamp postpones the hide.
                // Every call starts its own thread.
                do {
                    try {
                        //noinspection BusyWait
                        sleep(delay_ms / 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dt = System.currentTimeMillis() - getViewLastActionTime(view);
                } while (dt <= delay_ms);
                m_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel's own view hides the whole panel, while any other view only
                        // fades out.
                        if (view == BrushParams.this.m_view) {
                            hide();
                        } else {
                            hideBrushInfo(view);
                        }
                    }
                });
            }
        };
        timer.start();
    }

    synchronized private long getViewLastActionTime(View view) {
        return (Long) view.getTag(R.id.lastModifiedTimeTag);
    }

    synchronized protected void hideBrushInfo(final View view) {
        hideView(view, getAnimation(R.anim.fade_out, KAnimDurMs));
    }

    @Override
    protected abstract int getLayoutId();

    @Override
    abstract public void show();

    @Override
    abstract public void hide();

    abstract protected void applyBrushParams();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack || id == R.id.btnCancel) {
            hide();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch on views it is attached to, so touches do not pass through to views
        // behind.
        return true;  // Consumes event
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek_bar) {
        // Only SeekBarCustomThumb bars change thumb size, grown on drag start and shrunk on drag
        // end; these methods are final so subclasses keep this.
        if (seek_bar instanceof SeekBarCustomThumb) {
            ((SeekBarCustomThumb)seek_bar).increaseThumbSize();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek_bar) {
        if (seek_bar instanceof SeekBarCustomThumb) {
            ((SeekBarCustomThumb)seek_bar).decreaseThumbSize();
        }
    }

    @Override
    abstract public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user);

}
