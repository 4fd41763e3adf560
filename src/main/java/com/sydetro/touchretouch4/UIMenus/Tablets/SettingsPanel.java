/*
 * Base class for tablet settings panels. It sizes a panel from the shorter screen side and records
 * a view's last interaction time in a view tag. A background thread polls that tag and hides the
 * panel once the view has been idle long enough. It also provides a short icon bounce animation,
 * and subclasses supply the layout.
 */
package com.sydetro.touchretouch4.UIMenus.Tablets;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.UIMenus.MenuPanel;
import com.sydetro.touchretouch4.UIMenus.UIMenu;

public abstract class SettingsPanel extends MenuPanel {
    public static final int KAutoHidePanelTimeMs = 3000; // Time to hide panel after inactivity
    public static final int DURATION = 300;

    public SettingsPanel(UIMenu tool_menu) {
        super(tool_menu);
    }

    public SettingsPanel(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    protected void setPanelWidth(View v) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The panel width starts from the shorter screen side. On a tablet the compound multiply
        // truncates back to int; for example, 1200×1920 gives 1200, then 840.
        int panel_width = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
        if (Device.getType(getContext()) == Device.TABLET)
            panel_width *= 0.7;
        // This edits the view's existing layout params in place, so the view must already have
        // them.
        v.getLayoutParams().width = panel_width;
    }

    /**
     * This method and getViewLastActionTime lock the same panel monitor, so the UI-thread write
     * and the poller's read are serialized.
     */
    protected synchronized void setViewLastActionTime(View v) {
        Long time = System.currentTimeMillis();
        v.setTag(R.id.lastModifiedTimeTag, time);
    }

    protected void hideViewAfterDelay(final long delay_ms, final View v) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // The loop polls every tenth of the delay, so 3000 ms gives 300 ms sleeps. It
                // exits only after more than the full delay has passed with no new action.
                // setViewLastActionTime must run before this thread starts, or unboxing the
                // missing tag fails.
                while (true) {
                    try {
                        Thread.sleep(delay_ms/10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long dt = System.currentTimeMillis() - getViewLastActionTime(v);
                    if (dt > delay_ms)
                        break;
                }
                m_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel hides only if v is still its current root view, so a thread
                        // left over for a replaced view does nothing.
                        if (v == m_view)
                            hide();
                    }
                });
            }
        };
        t.start();
    }

    private synchronized long getViewLastActionTime(View v) {
        return (Long)v.getTag(R.id.lastModifiedTimeTag);
    }

    /**
     * The icon grows to 1.15× about its centre in 100 ms, then shrinks back to 1× in another 100
     * ms. The caller's listener is attached to the second step, so it fires after the whole
     * bounce, about 200 ms.
     */
    protected void iconAnimation(final View v, AnimationEndListener listener) {
        final int duration = 100;
        final float value_from = 1;
        final float value_to = 1.15f;

        final Animation zoom_out = new ScaleAnimation(
                value_to, value_from, value_to, value_from,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        zoom_out.setDuration(duration);
        zoom_out.setAnimationListener(listener);

        final Animation zoom_in = new ScaleAnimation(
                value_from, value_to, value_from, value_to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        zoom_in.setDuration(duration);
        zoom_in.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                v.startAnimation(zoom_out);
            }
        });

        v.startAnimation(zoom_in);
    }

    @Override
    protected abstract int getLayoutId();
}
