package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

/**
 * Base of every control: inflates its layout, takes its text, foreground color and settings key
 * from the XML attributes and shows the stored value through refresh().
 */
public class Control extends FrameLayout {

    protected TextView tvText;
    protected int m_foreColor;
    protected String m_settingsKey;

    public Control(Context context) {
        super(context);
        // init runs before refresh, and before subclass field initializers, so subclasses set
        // their fields in init.
        init(context, null);
        // refresh comes after init, since it reads the settings key that init sets.
        refresh();
    }

    public Control(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        refresh();
    }

    public Control(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        refresh();
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public Control(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
        refresh();
    }

    protected void init(Context context, AttributeSet attrs) {
        // The views are inflated first, so subclasses find them right after super.init.
        inflateView(context, attrs);

        tvText = (TextView)findViewById(R.id.tv_text);
        // The default colour when no foreColor attribute is given.
        m_foreColor = ContextCompat.getColor(context, R.color.textColor);
        // Without a settingsKey attribute the key stays null.
        m_settingsKey = null;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);
            m_foreColor = a.getColor(R.styleable.Control_foreColor, m_foreColor);
            m_settingsKey = a.getString(R.styleable.Control_settingsKey);

            // Layouts of multi controls may have no text view.
            if (tvText != null) {
                String text = a.getString(R.styleable.Control_android_text);
                if (text != null) {
                    tvText.setText(text);
                }
                // Checked with hasValue, so the 0 default never makes the text transparent.
                if (a.hasValue(R.styleable.Control_android_textColor)) {
                    tvText.setTextColor(a.getColor(R.styleable.Control_android_textColor, 0));
                }
                if (a.hasValue(R.styleable.Control_android_textSize)) {
                    // getDimension already gives pixels; COMPLEX_UNIT_PX keeps the size from being
                    // scaled a second time.
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.Control_android_textSize, 0));
                }
            }
            // Recycled after the last read; the array must not be used after this.
            a.recycle();
        }
    }

    /**
     * Inflates the layout given by the layoutId attribute; controls with a layout of their own
     * override this.
     */
    protected void inflateView(Context context, AttributeSet attrs) {
        // Without attributes nothing is inflated, so tvText stays null unless a subclass inflates
        // its own layout.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Control, 0, 0);
            // 0 means no layoutId attribute.
            int layoutId = a.getResourceId(R.styleable.Control_layoutId, 0);
            a.recycle();

            if (layoutId != 0) {
                inflate(context, layoutId, this);
            }
        }
    }

    /**
     * Redraws the control from its fields; subclasses color their views here.
     */
    protected void update() {
    }

    /**
     * Subclasses read the stored value of m_settingsKey first and then call this to redraw.
     */
    public void refresh() {
        update();
    }

    public void setForeColor(int color) {
        // Redrawn at once, so the new colour shows without a refresh.
        m_foreColor = color;
        update();
    }
}
