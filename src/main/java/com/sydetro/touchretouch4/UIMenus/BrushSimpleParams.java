/*
 * Brush-radius panel: a seek bar is mapped to a pixel radius through the base class's normalize
 * and size helpers, and each change updates the BrushSizeInfo preview and sends KSetBrushSize to
 * the tool menu. The starting radius arrives in the Bundle under KEY_RADIUS, which create builds,
 * and is read in init. Before a configuration change the current radius is written back into
 * m_params so a rebuilt panel starts from it. show fades the view in, and hide fades it out and
 * removes the panel once the animation ends.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.enums.PEAction;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.BrushSizeInfo;
import com.sydetro.touchretouch4.R;

public class BrushSimpleParams extends BrushParams implements View.OnTouchListener {
    private SeekBar           m_skb_brush_radius;
    protected ViewGroup       m_brush_info;
    private   BrushSizeInfo   m_brush_size_info;
    private   float           m_brush_radius;
    private   TextView        m_txt_brush_radius;
    private   int             m_title_res_id;

    public static final String KEY_RADIUS = "radius";

    public BrushSimpleParams(UIMenu tool_menu, Bundle params) {
        super(tool_menu, params);
    }

    public static BrushSimpleParams create(UIMenu tool_menu, float radius) {
        Bundle params = new Bundle();
        params.putFloat(KEY_RADIUS, radius);
        return new BrushSimpleParams(tool_menu, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_brush_simple_params_quick;
    }

    @Override
    protected void init(Bundle params) {
        // Falls back to KDefaultBrushSize when the bundle has no radius.
        m_brush_radius = params.getFloat(KEY_RADIUS, KDefaultBrushSize);
        m_skb_brush_radius = (SeekBar) findViewById(R.id.skbBrushRadius);
        // Converts pixels to seek bar steps, e.g. a normalized size of 0.25 with a max of 100
        // gives progress 25.
        m_skb_brush_radius.setProgress(Math.round(getNormalizedBrushSize(m_brush_radius) * m_skb_brush_radius.getMax()));
        m_skb_brush_radius.setOnSeekBarChangeListener(this);
        setOnClickListener(R.id.skbContainer, this);
        m_brush_info = (ViewGroup) findViewById(R.id.groupBrushInfo);
        m_brush_size_info = (BrushSizeInfo) findViewById(R.id.brushInfo);
        Resources res = m_brush_size_info.getResources();
        int bck_color = res.getColor(R.color.caribbean_green_45pct);
        int border_color = res.getColor(R.color.white_65pct);
        m_brush_size_info.setColors(bck_color, border_color);
        m_brush_size_info.setBorders(true);

        updateBrushInfo();
        // The title id is only applied here, so setTitle has an effect only if it runs before
        // init.
        if (m_title_res_id != 0) {
            setTitle(m_title_res_id);
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Using the shorter side keeps the slider width the same in portrait and landscape, e.g.
        // 1080x1920 gives 1080, or 540 on a tablet.
        int container_width = (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels);
        // tablets: the slider takes half of the shorter screen side
        if (Device.getType(m_context) == Device.TABLET)
            container_width /= 2;
        findViewById(R.id.skbContainerCentered).getLayoutParams().width = container_width;
    }

    @Override
    protected void onInitComplete(boolean config_changed) {
        super.onInitComplete(config_changed);
        if (!Fonts.isCyrillic()) {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Typeface.BOLD);
        } else {
            Fonts.applyFontToViewHierarchy(findViewById(R.id.groupParamsRoot), Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the brush info area dismisses the panel, and any other registered view, such as
        // skbContainer, goes to the base class.
        if (v.getId() == R.id.groupBrushInfo) {
            hide();
        }
        else {
            super.onClick(v);
        }
    }

    public final static int DURATION = 300;
    @Override
    public void show() {
        show(DURATION);
    }

    @Override
    public void show(int duration) {
        m_brush_info.setVisibility(View.VISIBLE);
        showView(m_view, getAnimation(R.anim.fade_in, duration));
    }

    @Override
    public void hide() {
        hide(DURATION);
    }

    @Override
    public void hide(int duration) {
        // The visibility check makes repeated hide calls a no-op, so onStartHiding and the fade
        // run once.
        if (m_view.getVisibility() == View.VISIBLE) {
            onStartHiding();
            hideView(m_view, getAnimation(R.anim.fade_out, duration, new AnimationEndListener() {
                @Override
                public void complete() {
                    remove();
                }
            }));
            // Marked INVISIBLE at once so a second hide during the fade fails the check above,
            // while remove waits for the animation end.
            m_view.setVisibility(View.INVISIBLE);
        }
    }

    public int getBrushRadius() {
        // Read from the seek bar rather than m_brush_radius, e.g. progress 50 of 100 gives 0.5
        // before conversion to pixels.
        float norm_radius = (float) m_skb_brush_radius.getProgress() / m_skb_brush_radius.getMax();
        return getBrushSizePx(norm_radius);
    }

    @Override
    protected void applyBrushParams() {
        m_tool_menu.performGLAction(PEAction.KSetBrushSize, getBrushRadius());
    }

    protected void updateBrushInfo() {
        // The float radius is truncated for the preview.
        m_brush_size_info.setBrushRadius((int) m_brush_radius);
        if (m_txt_brush_radius != null) {
            m_txt_brush_radius.setText(String.format("%d px", (int) m_brush_radius));
        }
        showBrushInfo(m_brush_size_info);
        updatePanel(m_view);
    }

    @Override
    public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {
        // from_user is ignored, so setProgress calls in init and setSeekBar also update the
        // preview and send KSetBrushSize.
        final float rel_radius = (float) progress / seek_bar.getMax();
        m_brush_radius = getBrushSizePx(rel_radius);
        updateBrushInfo();
        applyBrushParams();
    }

    /**
     * Lets an outside seek bar drive this panel, and it then becomes the source for
     * getBrushRadius.
     */
    public void setSeekBar(SeekBar seek_bar, int brush_size) {
        m_skb_brush_radius = seek_bar;
        m_skb_brush_radius.setProgress((int) (100 * getNormalizedBrushSize(brush_size)));
        m_skb_brush_radius.setOnSeekBarChangeListener(this);
    }

    public void progressChanged(SeekBar seekBar, int progress) {
        final float rel_radius = (float) progress / seekBar.getMax();
        m_brush_radius = getBrushSizePx(rel_radius);
        updateBrushInfo();
        // Unlike onProgressChanged, this sends the float radius directly instead of the int from
        // getBrushRadius.
        m_tool_menu.performGLAction(PEAction.KSetBrushSize, m_brush_radius);
    }

    @Override
    public void onConfigurationGoingToChange(Configuration new_config) {
        super.onConfigurationGoingToChange(new_config);
        // Stores the pixel radius under the same key init reads, so the recreated panel converts
        // it back to seek bar progress.
        m_params.putFloat(KEY_RADIUS, getBrushRadius());
    }

    public void setTitle(int title_res_id) {
        m_title_res_id = title_res_id;
    }
}
