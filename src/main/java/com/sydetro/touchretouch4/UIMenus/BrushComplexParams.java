/*
 * Drives a brush panel with three seek bars, for radius in pixels and for feather and flow in the
 * range 0 to 1, plus a brush preview circle. Values enter through the Bundle given at
 * construction, are clamped in setParams and are pushed both to the seek bars and to the preview.
 * A drag by the user runs onProgressChanged, which converts progress back to values, refreshes the
 * preview and labels, and queues them for the GL side through applyBrushParams. Before a
 * configuration change the current seek bar values are written back into the bundle under the same
 * keys that init reads.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.BackgroundProgressView;
import com.sydetro.touchretouch4.CustomViews.BrushSizeInfo;
import com.sydetro.touchretouch4.CustomViews.ResizeHeightAnimation;
import com.sydetro.touchretouch4.R;

public class BrushComplexParams extends BrushParams {

    /**
     * Bundle keys read by init and written by create and onConfigurationGoingToChange.
     */
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_FEATHER = "feather";
    public static final String KEY_FLOW = "flow";
    public static final String KEY_COMPLEX_PARAMS = "complex";

    public static final float KMinFeather = 0, KMaxFeather = 1.0f;

    /**
     * Fade duration in milliseconds for show and hide, also used by updateBrushInfoPosition.
     */
    public static final int DURATION = 300;
    public static final float KMinFlow = 0, KMaxFlow = 1.0f;

    private SeekBar m_skb_brush_radius, m_skb_brush_feather, m_skb_brush_flow;

    private BackgroundProgressView m_progress_feather, m_progress_flow, m_progress_radius;

    private TextView m_txt_brush_radius, m_txt_brush_feather, m_txt_brush_flow;

    private ViewGroup m_brush_params;

    /**
     * When true, moving the radius bar also sets feather and flow; flipped by toggleBrushParams.
     */
    private boolean m_complex_brush_params;

    private float m_brush_radius, m_brush_feather, m_brush_flow;

    protected ViewGroup m_brush_info;

    private BrushSizeInfo m_brush_size_info;

    private int m_title_res_id;

    private String m_title;


    /**
     * Packs the three values into a Bundle under the KEY_ constants so that init reads them back.
     */
    @SuppressWarnings("unused")
    public static BrushComplexParams create(UIMenu tool_menu, float brush_radius, float brush_feather, float brush_flow) {
        Bundle params = new Bundle();
        params.putFloat(KEY_RADIUS, brush_radius);
        params.putFloat(KEY_FEATHER, brush_feather);
        params.putFloat(KEY_FLOW, brush_flow);
        return new BrushComplexParams(tool_menu, params);
    }

	@SuppressWarnings("unused")
    public BrushComplexParams(UIMenu tool_menu, Bundle brush_params) {
        super(tool_menu, brush_params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_brush_complex_params_quick;
    }

    @Override
    protected void init(Bundle params) {
        m_brush_info = (ViewGroup) findViewById(R.id.groupBrushInfo);
        // The preview group starts visible only when isAttached() is true; otherwise it appears on
        // the first drag.
        m_brush_info.setVisibility(isAttached() ? View.VISIBLE : View.INVISIBLE);
        m_brush_size_info = (BrushSizeInfo) findViewById(R.id.brushInfo);

        m_skb_brush_radius = (SeekBar) findViewById(R.id.skbBrushRadius);
        m_skb_brush_radius.setOnSeekBarChangeListener(this);

        m_skb_brush_feather = (SeekBar) findViewById(R.id.skbBrushFeather);
        m_skb_brush_feather.setOnSeekBarChangeListener(this);

        m_skb_brush_flow = (SeekBar) findViewById(R.id.skbBrushFlow);
        m_skb_brush_flow.setOnSeekBarChangeListener(this);

        setOnClickListener(R.id.skbContainer, this);

        // Preview colors come from the preview view's own resources: a translucent fill and a
        // semi-transparent border.
        Resources res = m_brush_size_info.getResources();
        int bg_color = res.getColor(R.color.caribbean_green_45pct);
        int border_color = res.getColor(R.color.white_65pct);

        m_brush_size_info.setColors(bg_color, border_color);
        m_brush_size_info.setBorders(true);

        // Missing keys fall back to the default radius and to full feather and flow (1.0).
        float radius = params.getFloat(KEY_RADIUS, KDefaultBrushSize);
        float feather = params.getFloat(KEY_FEATHER, KMaxFeather);
        float flow = params.getFloat(KEY_FLOW, KMaxFlow);
        // Clamps the values and fills the seek bars, so the listeners set above see those
        // setProgress calls with from_user false.
        setParams(radius, feather, flow);

        setTitle();

        // A title set through setTitle(int) before init is applied here; zero means none.
        if (this.m_title_res_id != 0) {
            setTitle(this.m_title_res_id);
        }

        // On tablets the seek bar container is as wide as the shorter screen side, e.g. 1600 for a
        // 1600x2560 display.
        if (Device.getType(m_context) == Device.TABLET) {
            //limit the width to the shorter screen side
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            View viewSkb = findViewById(R.id.skbContainerCentered);
            ViewGroup.LayoutParams viewSkbParams = viewSkb.getLayoutParams();
            viewSkbParams.width = displayMetrics.widthPixels < displayMetrics.heightPixels
                    ? displayMetrics.widthPixels : displayMetrics.heightPixels;

        }

    }

    @Override
    protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);

        // Picks the typeface by script: a bold display font normally, and an italic Roboto when
        // Fonts reports Cyrillic.
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Typeface.BOLD);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
        }

    }

    /**
     * Clamps each value into its range; e.g. with KMaxBrushSize 50, a radius of 200 becomes 50 and
     * a feather of -0.1 becomes 0.
     */
    private void setParams(float radius, float feather, float flow) {
        m_brush_radius = Math.max(KMinBrushSize, Math.min(radius, KMaxBrushSize));
        m_brush_feather = Math.max(KMinFeather, Math.min(feather, KMaxFeather));
        m_brush_flow = Math.max(KMinFlow, Math.min(flow, KMaxFlow));

        updateParamSeekBars();
        updateBrushInfo();
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        m_title = title;
        setTitle();
    }

    public void setTitle() {

    }

    @Override
    public void show() {
        // The preview group is shown at once, while the panel fades in over DURATION.
        m_brush_info.setVisibility(View.VISIBLE);
        showView(m_view, getAnimation(R.anim.fade_in, DURATION));

    }

    @SuppressWarnings("deprecation")
    @Override
    public void hide() {
        // Hides only a visible panel, so a second call during the fade does nothing.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            // remove() runs when the fade-out ends, not when hide returns.
            Animation animation = getAnimation(R.anim.fade_out, DURATION, new AnimationEndListener() {
                @Override
                public void complete() {
                    BrushComplexParams.this.remove();
                }
            });
            hideView(m_view, animation);
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void applyBrushParams() {
        // The Runnable reads the fields when it runs, so values changed before the GL action
        // executes are the ones sent; indices 0, 1 and 2 are radius, feather and flow.
        m_tool_menu.performGLAction(new Runnable() {
            @Override
            public void run() {
                m_tool_menu.setBrushParam(0, m_brush_radius);
                m_tool_menu.setBrushParam(1, m_brush_feather);
                m_tool_menu.setBrushParam(2, m_brush_flow);
            }
        });
    }

    protected void updateParamSeekBars() {
        // Radius is rounded after mapping through the min/max pixel range, while feather and flow
        // are truncated; e.g. feather 0.555 on a bar with max 100 gives 55.
        m_skb_brush_radius.setProgress(Math.round(getNormalizedBrushSize(m_brush_radius) * m_skb_brush_radius.getMax()));
        m_skb_brush_feather.setProgress((int) (m_brush_feather * m_skb_brush_feather.getMax()));
        m_skb_brush_flow.setProgress((int) (m_brush_flow * m_skb_brush_flow.getMax()));
    }

    protected void updateBrushInfo() {
        m_brush_size_info.setBrushRadius((int) m_brush_radius);
        m_brush_size_info.setFeather(m_brush_feather);
        m_brush_size_info.setOpacity(m_brush_flow);

        // Each label is written only when its field is non-null, e.g. "27 px" and "60 %" for flow
        // 0.6.
        if (m_txt_brush_radius != null) {
            m_txt_brush_radius.setText(String.format("%d px", (int) m_brush_radius));
        }

        if (m_txt_brush_feather != null) {
            m_txt_brush_feather.setText(String.format("%d %%", (int) (m_brush_feather * 100)));
        }

        if (m_txt_brush_flow != null) {
            m_txt_brush_flow.setText(String.format("%d %%", (int) (m_brush_flow * 100)));
        }

        // Restarts both auto-hide timers: the preview hides 1 s and the panel 3 s after the last
        // change.
        showBrushInfo(m_brush_size_info);
        updatePanel(this.m_view);
    }

    @SuppressWarnings("unused")
    protected void updateBrushInfoPosition(int dh) {
        // Builds a vertical translate from the group's current screen y to y + dh, with fill
        // enabled before and after.
        int[] coords = new int[2];
        m_brush_info.getLocationOnScreen(coords);

        Animation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.ABSOLUTE, coords[1],
            Animation.ABSOLUTE, coords[1] + dh);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setDuration(DURATION);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {
        // Ignores progress set in code, such as by updateParamSeekBars, so those updates do not
        // loop back into the brush.
        if (!from_user) {
            return;
        }
        if (m_brush_info.getVisibility() != View.VISIBLE) {
            m_tool_menu.showView(m_brush_info, m_tool_menu.getAnimation(R.anim.fade_in));
        }

        // Progress as a fraction of the bar's max, e.g. 50 of 100 gives 0.5.
        float normalized_value = (float) progress / seek_bar.getMax();

        int id = seek_bar.getId();
        if (id == R.id.skbBrushRadius) {
            // E.g. 0.5 with KMaxBrushSize 50 gives round(4 + 46 * 0.5) = 27 px.
            m_brush_radius = getBrushSizePx(normalized_value);
            if (m_complex_brush_params) {
                // In complex mode feather and flow fall linearly from 0.8 at the smallest radius
                // to 0.4 at the largest; at 0.5 both become 0.6.
                m_brush_feather = m_brush_flow = 0.8f - normalized_value * 0.4f;
            }
        } else if (id == R.id.skbBrushFeather) {
            m_brush_feather = normalized_value;
        } else if (id == R.id.skbBrushFlow) {
            m_brush_flow = normalized_value;
        }

        if (from_user) {
            updateBrushInfo();
            applyBrushParams();
        }
    }

    protected void toggleBrushParams(final View btn) {
        // Switches the params group between one row and all rows: if its height equals the first
        // child's, the target is that height times the child count, otherwise it is one child's
        // height. E.g. 60, 60 and 3 rows give 60 to 180.
        int parent_h = m_brush_params.getMeasuredHeight();
        int child_h = m_brush_params.getChildAt(0).getMeasuredHeight();
        int child_count = m_brush_params.getChildCount();

        if (parent_h == child_h) {
            child_h = parent_h * child_count;
        }

        Animation animation = new ResizeHeightAnimation(m_brush_params, parent_h, child_h);
        // The button's selected state flips only when the resize finishes, while
        // m_complex_brush_params flips at once.
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void complete() {
                btn.setSelected(!btn.isSelected());
            }
        });
        m_brush_params.startAnimation(animation);

        m_complex_brush_params = !m_complex_brush_params;

        // Negative when expanding, e.g. 60 - 180 = -120.
        updateBrushInfoPosition(parent_h - child_h);
    }

    @Override
    public void onClick(View v) {
        // Tapping the preview group hides the panel; other clicks fall through to the back and
        // cancel handling.
        if (v.getId() == R.id.groupBrushInfo) {
            hide();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the bar rather than the field, so the result reflects the last progress; the same
     * conversion as onProgressChanged.
     */
    public int getBrushRadius() {
        float normalized = (float) m_skb_brush_radius.getProgress() / m_skb_brush_radius.getMax();
        return getBrushSizePx(normalized);
    }

    @SuppressWarnings("unused")
    public float getBrushFeather() {
        // E.g. progress 55 on a bar with max 100 gives 0.55.
        return (float) m_skb_brush_feather.getProgress() / m_skb_brush_feather.getMax();
    }

    public float getBrushFlow() {
        return (float) m_skb_brush_flow.getProgress() / m_skb_brush_flow.getMax();
    }

    @Override
    public void onConfigurationGoingToChange(Configuration new_config) {
        super.onConfigurationGoingToChange(new_config);
        // Stores the values under the keys init reads, so the panel rebuilt after the change
        // starts from them; the radius is the int pixel size stored as a float.
        m_params.putFloat(KEY_RADIUS, getBrushRadius());
        m_params.putFloat(KEY_FEATHER, getBrushFeather());
        m_params.putFloat(KEY_FLOW, getBrushFlow());
        // The complex-mode flag is saved only when the new orientation is landscape.
        if (new_config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_params.putBoolean(KEY_COMPLEX_PARAMS, m_complex_brush_params);
        }
    }

    public void setSeekBars(SeekBar seek_bar_radius, SeekBar seek_bar_feather, SeekBar seek_bar_flow,
                            float brush_size_radius, float brush_size_feather, float brush_size_flow) {
        m_skb_brush_radius = seek_bar_radius;
        // Progress here is each value times 100 and does not read the bars' getMax; e.g. flow 0.8
        // gives 80.
        m_skb_brush_radius.setProgress((int) (BrushParams.getNormalizedBrushSize(brush_size_radius) * 100));
        m_skb_brush_radius.setOnSeekBarChangeListener(this);

        m_skb_brush_feather = seek_bar_feather;
        m_skb_brush_feather.setProgress((int) (brush_size_feather * 100));
        m_skb_brush_feather.setOnSeekBarChangeListener(this);

        m_skb_brush_flow = seek_bar_flow;
        m_skb_brush_flow.setProgress((int) (brush_size_flow * 100));
        m_skb_brush_flow.setOnSeekBarChangeListener(this);
    }

    /**
     * Only stores the id; init applies it when it is non-zero.
     */
    public void setTitle(int title_res_id) {
        m_title_res_id = title_res_id;
    }

}
