/*
 * Draws a circular progress indicator made of a background ring, a track ring inside it, and a
 * gradient arc that sweeps clockwise from the top in proportion to value over maximum. It can also
 * show a centred label with the value or a percentage. Sizes and colours are read once from XML
 * attributes in init. drawInit runs on every measure pass and turns them, with the measured size,
 * into rectangles, shaders and paints, and onDraw only reads that prepared state plus the current
 * value. setMaxValue and setValue change the numbers and request a redraw; the shapes exist only
 * after a measure has happened.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class ProgressView extends View {

    /**
     * Chooses the label: no shows nothing, Absolute shows the rounded value, and Percent shows the
     * floored share of the maximum; the ids are the integers the valueType attribute maps to.
     */
    public enum ValueType {
        no(0),
        Absolute(1),
        Percent(2);

        private int m_id;

        ValueType(int id) {
            m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        /**
         * Linear search by id; returns null when no constant has the given id.
         */
        public static ValueType fromInt(int val) {
            for (ValueType type : values()) {
                if (type.m_id == val) {
                    return type;
                }
            }
            return null;
        }
    }

    private ValueType m_valueType = ValueType.no;

    /**
     * Stroke width of the label outline.
     */
    private float m_textStroke;
    /**
     * Stroke width of the track and of the progress arc.
     */
    private float m_bar;
    /**
     * Stroke width of the outer background ring.
     */
    private float m_barBack;
    /**
     * Moves the track and arc outward from where their inner edge meets the background ring's
     * inner edge.
     */
    private float m_barOffset;

    private int m_textStrokeColor;
    private int m_barBackColor;

    /**
     * The maximum defaults to 1, so without setMaxValue the value is read directly as a fraction
     * from 0 to 1.
     */
    private float m_valueMax;
    private float m_value;

    /**
     * Path of the background ring; m_rect is the smaller path shared by the track and the arc.
     * Both are recomputed in drawInit.
     */
    private RectF m_rectBack = new RectF();
    private RectF m_rect = new RectF();

    private Paint m_paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintTextFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_paintTextStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Centre of the content area, where the label is anchored.
     */
    private PointF m_point = new PointF();

    /**
     * Reused on every draw to measure the label for vertical centring.
     */
    private Rect m_textBounds = new Rect();

    /**
     * Label gradient colours, set in init to end, start, end bar colour; the bar colours are the
     * start and end of the sweep gradient.
     */
    private int[] m_textColors = new int[3];
    private int[] m_barColors = new int[2];

    public ProgressView(Context context) {
        super(context);
        m_valueMax = 1f;
        m_value = 0f;
        init(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_valueMax = 1f;
        m_value = 0f;
        init(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_valueMax = 1f;
        m_value = 0f;
        init(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_valueMax = 1f;
        m_value = 0f;
        init(context, attrs);
    }

    /**
     * Geometry and paints are rebuilt after each measure because they depend on the measured size
     * and padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        drawInit();
    }

    /**
     * When attrs is null, as from the one-argument constructor, every dimension and colour keeps
     * its Java default of 0.
     */
    protected void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);

            // With no attributes this keeps its default of no, so no text is shown.
            m_valueType = ValueType.fromInt(ta.getInteger(R.styleable.ProgressView_valueType, ValueType.no.toInt()));
            // An absent attribute gives 0 for dimensions and the app's accent colour for colours.
            m_textStroke = ta.getDimension(R.styleable.ProgressView_textStroke, 0f);
            m_bar = ta.getDimension(R.styleable.ProgressView_bar, 0f);
            m_barBack = ta.getDimension(R.styleable.ProgressView_barBack, 0f);
            m_barOffset = ta.getDimension(R.styleable.ProgressView_barOffset, 0f);
            m_textStrokeColor = ta.getInteger(R.styleable.ProgressView_textStrokeColor, ContextCompat.getColor(context, R.color.colorAccent));
            m_barBackColor = ta.getInteger(R.styleable.ProgressView_barBackColor, ContextCompat.getColor(context, R.color.colorAccent));
            m_barColors[0] = ta.getInteger(R.styleable.ProgressView_barStartColor, ContextCompat.getColor(context, R.color.colorAccent));
            m_barColors[1] = ta.getInteger(R.styleable.ProgressView_barEndColor, ContextCompat.getColor(context, R.color.colorAccent));
            m_textColors[0] = m_barColors[1];
            m_textColors[1] = m_barColors[0];
            m_textColors[2] = m_barColors[1];

            ta.recycle();
        }
    }

    protected void drawInit() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // These are half the padded content size, using integer division; measuredWidth and
        // measuredHeight below hold the centre coordinates. Example: a 200 by 200 view with no
        // padding gives half sizes of 100, a centre at (100, 100) and a radius of 100.
        int halfWidth = (getMeasuredWidth() - paddingLeft - paddingRight) / 2;
        int halfHeight = (getMeasuredHeight() - paddingTop - paddingBottom) / 2;

        float radius = Math.min(halfWidth, halfHeight);

        int measuredWidth = halfWidth + paddingLeft;
        int measuredHeight = halfHeight + paddingTop;

        float textSize;
        // Text size comes from the full radius before ring widths are subtracted: with radius 100,
        // a percentage label gets about 55.6 and any other label gets 150.
        if (m_valueType == ValueType.Percent) {
            textSize = radius * 5 / 9f;
        } else {
            textSize = radius * 3 / 2f;
        }

        // A stroke is centred on its path, so moving in by half the background width keeps that
        // ring's outer edge on the content edge; with barBack 20 the radius becomes 90 and the
        // ring covers 80 to 100.
        radius -= m_barBack / 2f;

        m_rectBack.set(measuredWidth - radius, measuredHeight - radius, measuredWidth + radius, measuredHeight + radius);

        // Aligns the bar's inner edge with the background ring's inner edge, then pushes it
        // outward by barOffset: with bar 10 and offset 0 the radius becomes 85 and the bar covers
        // 80 to 90.
        radius -= (m_barBack - m_bar) / 2f - m_barOffset;

        m_rect.set(measuredWidth - radius, measuredHeight - radius, measuredWidth + radius, measuredHeight + radius);

        m_point.set(measuredWidth, measuredHeight);

        Shader shader = new SweepGradient(measuredWidth, measuredHeight, m_barColors, null);
        // Rotate the sweep so that it starts at the top, where the progress arc starts
        Matrix mtx = new Matrix();
        mtx.preRotate(270f, measuredWidth, measuredHeight);
        shader.setLocalMatrix(mtx);

        // Returns to the bar's inner edge without the offset (80 in the example), which serves as
        // the half-width of the label gradient.
        radius -= m_bar / 2f + m_barOffset;

        // A horizontal gradient across that inner circle, repeating beyond it, then rotated 150
        // degrees about the centre so the colour bands run at that angle.
        Shader textShader = new LinearGradient(measuredWidth - radius, measuredHeight, measuredWidth + radius, measuredHeight, m_textColors, null, Shader.TileMode.REPEAT);
        mtx = new Matrix();
        mtx.preRotate(150f, measuredWidth, measuredHeight);
        textShader.setLocalMatrix(mtx);

        m_paintBack.setStyle(Paint.Style.STROKE);
        m_paintBack.setStrokeWidth(m_barBack);
        m_paintBack.setColor(m_barBackColor);

        // The full track circle uses the text outline colour, not a bar colour.
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(m_bar);
        m_paint.setColor(m_textStrokeColor);

        m_paintProgress.setShader(shader);
        m_paintProgress.setStyle(Paint.Style.STROKE);
        m_paintProgress.setStrokeWidth(m_bar);

        // Bold variant of the typeface StyleManager returns for FONT_ID_BOOK_PROGRESS; both label
        // paints share it and the text size so that fill and outline line up.
        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_BOOK_PROGRESS);
        typeface = Typeface.create(typeface, Typeface.BOLD);

        m_paintTextFill.setShader(textShader);
        m_paintTextFill.setStyle(Paint.Style.FILL);
        m_paintTextFill.setTextSize(textSize);
        m_paintTextFill.setTextAlign(Paint.Align.CENTER);
        m_paintTextFill.setTypeface(typeface);

        m_paintTextStroke.setColor(m_textStrokeColor);
        m_paintTextStroke.setStyle(Paint.Style.STROKE);
        m_paintTextStroke.setStrokeWidth(m_textStroke);
        m_paintTextStroke.setTextSize(textSize);
        m_paintTextStroke.setTextAlign(Paint.Align.CENTER);
        m_paintTextStroke.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: value 3 with maximum 4 gives 0.75, which draws a 270 degree arc from the top
        // and the label 75%.
        float progress = m_value / m_valueMax;

        // Draw order matters: the background ring, then the full track, then the progress arc over
        // the track.
        canvas.drawOval(m_rectBack, m_paintBack);

        canvas.drawOval(m_rect, m_paint);

        // The sweep is floored to whole degrees and drawn without the centre, so progress under
        // 1/360 gives a zero sweep.
        canvas.drawArc(m_rect, 270, (float) Math.floor(360 * progress), false, m_paintProgress);

        String valueText;
        switch (m_valueType) {
            case Absolute:
                // Math.round on a float returns an int, so 2.5 shows as 3.
                valueText = String.format("%d", Math.round(m_value));
                break;
            case Percent:
                // Floored, so 99.9 percent still shows 99%.
                valueText = String.format("%d%%", (int) Math.floor(progress * 100));
                break;
            default:
                valueText = "";
                break;
        }
        // Bounds are measured relative to the baseline, so their centre is negative for text above
        // it; subtracting it below moves the baseline down until the glyphs are centred on the
        // point.
        m_paintTextStroke.getTextBounds(valueText, 0, valueText.length(), m_textBounds);

        // The fill is drawn first and the outline on top; both use the same size, typeface and
        // centre alignment.
        canvas.drawText(valueText, m_point.x, m_point.y - m_textBounds.exactCenterY(), m_paintTextFill);
        canvas.drawText(valueText, m_point.x, m_point.y - m_textBounds.exactCenterY(), m_paintTextStroke);
    }

    /**
     * Clamps the current value down to a lower new maximum; invalidate schedules onDraw with the
     * new ratio.
     */
    public void setMaxValue(float maxValue) {
        m_valueMax = maxValue;
        if (m_value > m_valueMax) {
            m_value = m_valueMax;
        }
        invalidate();
    }

    /**
     * Stored as given, without the clamp that setMaxValue applies.
     */
    public void setValue(float value) {
        m_value = value;
        invalidate();
    }
}
