/*
 * Draws a soft gradient frame from eight thin pieces, four corners and four sides, arranged by the
 * inflated layout. init binds the pieces and sizes them from the thickness attribute. Each layout
 * pass then calls createHalo, which gives every piece a drawable whose shader fades from the start
 * color at the inner edge to the end color outward. Thickness, edge and the two colors are read
 * once in init and shared by both steps.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

/**
 * Widget is a halo around some view
 */

public class Halo extends RelativeLayout {

    /**
     * Halo width in pixels; the length of the solid start-color band measured from the inner edge,
     * never above m_thickness after init; and the gradient's two colors. All four stay zero when
     * no attrs are given.
     */
    protected int m_thickness;
    protected int m_edge;
    protected int m_colorStart;
    protected int m_colorEnd;

    protected View vBottom;
    protected View vBottomLeft;
    protected View vBottomRight;
    protected View vLeft;
    protected View vRight;
    protected View vTop;
    protected View vTopLeft;
    protected View vTopRight;

    public Halo(Context context) {
        super(context);
        init(context, null);
    }

    public Halo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Halo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Halo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.halo, this);

        vTopLeft = findViewById(R.id.v_halo_top_left);
        vTop = findViewById(R.id.v_halo_top);
        vTopRight = findViewById(R.id.v_halo_top_right);

        vBottomLeft = findViewById(R.id.v_halo_bottom_left);
        vBottom = findViewById(R.id.v_halo_bottom);
        vBottomRight = findViewById(R.id.v_halo_bottom_right);

        vLeft = findViewById(R.id.v_halo_left);
        vRight = findViewById(R.id.v_halo_right);

        if(attrs != null) {

            TypedArray widgetAttributes = context.obtainStyledAttributes(attrs, R.styleable.Halo, 0, 0);

            m_thickness = widgetAttributes.getDimensionPixelSize(R.styleable.Halo_thickness, 0);

            m_edge = widgetAttributes.getDimensionPixelSize(R.styleable.Halo_edge, 0);

            // Missing thickness or edge read as 0. Missing colors default to
            // android.R.color.primary_text_light for the start and transparent for the end.
            m_colorStart = widgetAttributes.getColor(R.styleable.Halo_startColor, ContextCompat.getColor(context, android.R.color.primary_text_light));
            m_colorEnd = widgetAttributes.getColor(R.styleable.Halo_endColor, ContextCompat.getColor(context, android.R.color.transparent));

            widgetAttributes.recycle();

            // Clamping keeps the middle gradient stop, m_edge / m_thickness, no larger than 1. For
            // example, edge 30 with thickness 20 becomes 20, so the whole band is solid start
            // color.
            if (m_edge > m_thickness)
                m_edge = m_thickness;
        }

        // Corner pieces become thickness-square, top and bottom get thickness height, and left and
        // right get thickness width; their other dimensions stay as the layout defines them. The
        // casts assume the pieces carry RelativeLayout parameters.
        RelativeLayout.LayoutParams params = (LayoutParams) vTopLeft.getLayoutParams();
        params.width = m_thickness;
        params.height = m_thickness;
        vTopLeft.setLayoutParams(params);

        params = (LayoutParams) vTop.getLayoutParams();
        params.height = m_thickness;
        vTop.setLayoutParams(params);

        params = (LayoutParams) vTopRight.getLayoutParams();
        params.width = m_thickness;
        params.height = m_thickness;
        vTopRight.setLayoutParams(params);

        params = (LayoutParams) vBottomLeft.getLayoutParams();
        params.width = m_thickness;
        params.height = m_thickness;
        vBottomLeft.setLayoutParams(params);

        params = (LayoutParams) vBottom.getLayoutParams();
        params.height = m_thickness;
        vBottom.setLayoutParams(params);

        params = (LayoutParams) vBottomRight.getLayoutParams();
        params.width = m_thickness;
        params.height = m_thickness;
        vBottomRight.setLayoutParams(params);

        params = (LayoutParams) vLeft.getLayoutParams();
        params.width = m_thickness;
        vLeft.setLayoutParams(params);

        params = (LayoutParams) vRight.getLayoutParams();
        params.width = m_thickness;
        vRight.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Drawables are rebuilt on every layout pass, after the base class has positioned the
        // children.
        createHalo();
    }

    /**
     * Create halos: linear & radial gradient
     */
    private void createHalo() {

        // With no thickness every piece is collapsed and there is no gradient to draw.
        if (m_thickness <= 0)
            return;

        // The start color is listed twice so the span from stop 0 to the middle stop is solid.
        // With thickness 20 and edge 5 the stops are 0, 0.25 and 1, giving 5 px of solid color
        // followed by a 15 px fade.
        int colors[] = {m_colorStart, m_colorStart, m_colorEnd};

        float stops[] = {
                0f,
                m_edge / (float)m_thickness,
                1.0f};

        // RoundRectShape takes radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the outer corner of each corner piece is rounded, with a
        // radius equal to the thickness.
        float[] corners = new float[]{
                m_thickness, m_thickness,
                0, 0,
                0, 0,
                0, 0};

        RoundRectShape shape = new RoundRectShape(corners, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        // The radial center sits at the piece's inner corner, here bottom-right at (thickness,
        // thickness), so the color fades outward toward the rounded corner.
        Shader shader = new RadialGradient(m_thickness, m_thickness, m_thickness, colors, stops, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        vTopLeft.setBackground(drawable);

        RectShape rectShape = new RectShape();
        ShapeDrawable rectDrawable = new ShapeDrawable(rectShape);
        // Runs from the bottom edge, which faces the inside, up to y=0.
        Shader rectShader = new LinearGradient(0, m_thickness, 0, 0, colors, stops, Shader.TileMode.CLAMP);
        rectDrawable.getPaint().setShader(rectShader);
        vTop.setBackground(rectDrawable);

        corners = new float[]{
                0, 0,
                m_thickness, m_thickness,
                0, 0,
                0, 0};
        shape = new RoundRectShape(corners, null, null);
        drawable = new ShapeDrawable(shape);
        // Center at the inner bottom-left corner of the top-right piece.
        shader = new RadialGradient(0, m_thickness, m_thickness, colors, stops, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        vTopRight.setBackground(drawable);

        corners = new float[]{
                0, 0,
                0, 0,
                0, 0,
                m_thickness, m_thickness};
        shape = new RoundRectShape(corners, null, null);
        drawable = new ShapeDrawable(shape);
        // Center at the inner top-right corner of the bottom-left piece.
        shader = new RadialGradient(m_thickness, 0, m_thickness, colors, stops, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        vBottomLeft.setBackground(drawable);

        rectShape = new RectShape();
        rectDrawable = new ShapeDrawable(rectShape);
        // Runs from the top edge, which faces the inside, down to y=thickness.
        rectShader = new LinearGradient(0, 0, 0, m_thickness, colors, stops, Shader.TileMode.CLAMP);
        rectDrawable.getPaint().setShader(rectShader);
        vBottom.setBackground(rectDrawable);

        corners = new float[]{
                0, 0,
                0, 0,
                m_thickness, m_thickness,
                0, 0};
        shape = new RoundRectShape(corners, null, null);
        drawable = new ShapeDrawable(shape);
        // Center at the origin, which is the inner top-left corner of the bottom-right piece.
        shader = new RadialGradient(0, 0, m_thickness, colors, stops, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        vBottomRight.setBackground(drawable);

        rectShape = new RectShape();
        rectDrawable = new ShapeDrawable(rectShape);
        // The left side fades from its inner right edge at x=thickness toward x=0, and the right
        // side below mirrors it.
        rectShader = new LinearGradient(m_thickness, 0, 0, 0, colors, stops, Shader.TileMode.CLAMP);
        rectDrawable.getPaint().setShader(rectShader);
        vLeft.setBackground(rectDrawable);

        rectShape = new RectShape();
        rectDrawable = new ShapeDrawable(rectShape);
        rectShader = new LinearGradient(0, 0, m_thickness, 0, colors, stops, Shader.TileMode.CLAMP);
        rectDrawable.getPaint().setShader(rectShader);
        vRight.setBackground(rectDrawable);
    }
}
