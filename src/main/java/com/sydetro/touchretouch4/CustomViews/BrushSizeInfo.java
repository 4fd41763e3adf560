/*
 * Draws a round preview of the current brush: a translucent background disc, a radially feathered
 * brush disc and, optionally, two border rings. The setters store the brush radius, feather and
 * opacity, clamping radius and feather. setLayoutParams forces a square view big enough for the
 * largest brush plus a padding that depends on the screen's smallest width. onMeasure derives the
 * centre and ring widths from the measured size. onDraw rebuilds the gradient shader from the
 * stored values on every pass, so each setter only needs to change state before the next draw.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sydetro.touchretouch4.UIMenus.BrushParams;

public class BrushSizeInfo extends View {
    /**
     * Index of the centre entry in the two-entry colour arrays; the edge entry is index 1,
     * matching the order of m_feather_stops.
     */
    protected final int CENTER_COLOR_POS = 0;
    protected final int EDGE_COLOR_POS = 1;

    public static final int KDefaultMinRadius = 4;

    /**
     * Initialized from KDefaultMaxRadius before that constant's declaration; this is legal because
     * it is a compile-time static constant. It is recomputed in setLayoutParams.
     */
    public int KPadding = KDefaultMaxRadius;
    public static final int KDefaultMaxRadius = BrushParams.KMaxBrushSize;
    public static final int KDefaultSize = BrushParams.KDefaultBrushSize;
    public static final float KDefaultFeather = 1.f;
    public static final float KDefaultOpacity = 1.f;

    protected float m_opacity;
    protected float m_feather;
    protected int m_min_radius;
    protected int m_max_radius;
    protected int m_brush_color;
    protected int m_brush_radius;
    private int m_bg_color;
    protected float m_inner_line_width;
    protected float m_outside_line_width;


    protected Paint m_bg;
    protected Paint m_brush;
    protected Paint m_outside_line;
    protected Paint m_inner_line;

    private int m_circle_border_color;

    /**
     * Centre of the view, set in onMeasure and used by every circle and by the gradient.
     */
    protected int m_cx, m_cy;

    /**
     * Entry 0 holds the brush colour; entry 1 holds the same RGB with an alpha that setFeather
     * derives from the feather value.
     */
    protected int[] m_feather_colors;
    private int[] m_blended_colors;
    protected float[] m_feather_stops;
    protected RadialGradient m_feather_shader;

    private boolean m_show_borders;

    public BrushSizeInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrushSizeInfo(Context context) {
        super(context);
        init(context);
    }

    private void init(Context c) {
        m_min_radius = KDefaultMinRadius;
        m_max_radius = KDefaultMaxRadius;
        m_brush_color = Color.WHITE;
        m_feather_colors = new int[2];
        m_feather_colors[CENTER_COLOR_POS] = m_brush_color;
        m_feather_stops = new float[2];
        // The first stop keeps the centre colour solid out to min/max of the brush radius; the
        // gradient then ramps to the edge colour at the full radius, e.g. stop 0.1 makes the inner
        // tenth solid.
        m_feather_stops[0] = (float)m_min_radius / (float)m_max_radius;
        m_feather_stops[1] = 1.f;
        m_blended_colors = new int[2];

        setBackgroundColor(Color.TRANSPARENT);
        setBrushRadius(KDefaultSize);
        setFeather(KDefaultFeather);
        setOpacity(KDefaultOpacity);
        setColors(0xAA000000, 0xA5FFFFFF);
    }

    public void setColors(int bg_color, int circle_border_color) {
        m_bg_color = bg_color;
        m_circle_border_color = circle_border_color;
        initPaint();
    }

    public void setBorders(boolean show_borders) {
        m_show_borders = show_borders;
    }

    private void initPaint() {
        m_bg = new Paint();
        m_bg.setColor(m_bg_color);
        m_bg.setAntiAlias(true);

        m_brush = new Paint();
        m_brush.setAntiAlias(true);

        m_outside_line = new Paint();
        m_outside_line.setAntiAlias(true);
        m_outside_line.setStyle(Paint.Style.STROKE);
        m_outside_line.setColor(m_circle_border_color);

        m_inner_line = new android.graphics.Paint();
        m_inner_line.setAntiAlias(true);
        m_inner_line.setStyle(Paint.Style.STROKE);
        m_inner_line.setColor(m_circle_border_color);
    }

    public void setBrushRadius(int size) {
        // Clamps into [m_min_radius, m_max_radius], so a request of 2 becomes 4 with the default
        // minimum.
        float new_size = Math.max(m_min_radius, Math.min(m_max_radius, size));
        m_brush_radius = (int)new_size;
        invalidate();
    }

    public void setFeather(float feather) {
        m_feather = Math.max(0.f, Math.min(1.f, feather));
        // The feather, clamped to [0, 1], becomes the edge alpha: 0.5 gives (int)127.5 = 127, so a
        // white centre yields edge 0x7FFFFFFF, while 1.5 clamps to 1 and gives a fully opaque
        // edge.
        m_feather_colors[EDGE_COLOR_POS] =
                (int) (m_feather * 255) << 24 | (m_feather_colors[CENTER_COLOR_POS] & 0x00ffffff);
    }

    public void setOpacity(float opacity) {
        m_opacity = opacity;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        changeKPadding();
        // The background disc's radius is m_max_radius + KPadding, so width and height are set to
        // that diameter, overwriting the caller's values before the params are passed on.
        int needed_size = (m_max_radius+KPadding) * 2;
        params.width = needed_size;
        params.height = needed_size;
        super.setLayoutParams(params);
    }

    private void changeKPadding() {
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        float dens = dm.density;
        int minScreenSize = Math.min(dm.widthPixels,dm.heightPixels);
        // Smallest screen side in dp, e.g. 1080 px at density 3 gives 360 and selects the 0.8
        // padding factor.
        float swdp= ((float)minScreenSize)/dens;
        if (swdp < 360) {
            KPadding = (int)(KDefaultMaxRadius*0.65);
        }
        else if (swdp >= 360 && swdp < 500) {
            KPadding = (int)(KDefaultMaxRadius*0.8);
        }
        else if (swdp >= 500) {
            KPadding = (int)(KDefaultMaxRadius*0.9);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m_cx = getMeasuredWidth() / 2;
        m_cy = getMeasuredHeight() / 2;

        // Integer division happens before the float conversion, so a 150 px width gives 1, not
        // 1.875; the inner ring is half the outer.
        m_outside_line_width = getMeasuredWidth() / 80;
        m_inner_line_width = m_outside_line_width / 2.f;


    }

    private int[] blend() {
        int center_color = m_feather_colors[CENTER_COLOR_POS];
        int edge_color = m_feather_colors[EDGE_COLOR_POS];

        // Each alpha is scaled by the opacity while RGB is kept, e.g. opacity 0.5 on alpha 255
        // gives 127; the result is written into the reused m_blended_colors array.
        m_blended_colors[CENTER_COLOR_POS] = (int)(m_opacity * Color.alpha(center_color)) << 24 | center_color & 0x00ffffff;
        m_blended_colors[EDGE_COLOR_POS] = (int)(m_opacity * Color.alpha(edge_color)) << 24 | edge_color & 0x00ffffff;

        return m_blended_colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built from the current radius, feather colours and opacity at draw time, which is how
        // changes from the setters reach the screen.
        m_feather_shader = new RadialGradient(m_cx, m_cy,
                m_brush_radius, blend(), m_feather_stops, Shader.TileMode.CLAMP);
        m_brush.setShader(m_feather_shader);

        m_outside_line.setStrokeWidth(m_outside_line_width);
        m_inner_line.setStrokeWidth(m_inner_line_width);

        // With borders, the background shrinks by 1.5 outer widths; the outer ring is stroked at
        // radius minus one width, so its stroke spans from 1.5 to 0.5 widths inside the full
        // radius and the background ends at its inner edge.
        canvas.drawCircle(m_cx, m_cy,
                m_show_borders? m_max_radius+KPadding-m_outside_line_width*1.5f : m_max_radius+KPadding, m_bg);
        canvas.drawCircle(m_cx, m_cy, m_brush_radius, m_brush);

        if (m_show_borders) {
            // Drawn half a stroke inside the brush edge so the whole inner ring lies on the brush
            // disc.
            canvas.drawCircle(m_cx, m_cy,
                    m_brush_radius - m_inner_line_width, m_inner_line);
            canvas.drawCircle(m_cx, m_cy,
                    m_max_radius + KPadding - m_outside_line_width, m_outside_line);
        }
    }

}
