/*
 * A selectable swatch that previews one reading theme. Its tag is parsed as an index into the
 * readPageBack and readPageFore color arrays. init colors the label and the check image with the
 * theme's foreground color. Each layout pass sets a rounded background filled with the theme's
 * back color and outlined in its fore color, and select swaps the label for the check image when
 * selected.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public class ThemeStateControlItem extends StateControlItem {

    private TextView tvText;
    private ImageView ivSelected;

    public ThemeStateControlItem(Context context) {
        super(context);
    }

    public ThemeStateControlItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeStateControlItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ThemeStateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        tvText = (TextView)findViewById(R.id.tv_text);
        ivSelected = (ImageView)findViewById(R.id.iv_selected);

        // Throws if the tag is missing or not an integer, and the index must fit inside the color
        // arrays.
        int index = getThemeIndex();

        int foreColor = getResources().getIntArray(R.array.readPageFore)[index];

        tvText.setTextColor(foreColor);
        ivSelected.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The background is rebuilt on every layout pass, even when changed is false.
        createBackground();
    }

    @Override
    protected View inflateView(Context context, AttributeSet attrs) {
        return inflate(context, R.layout.item_control_state_theme, this);
    }

    @Override
    public void select(boolean value) {
        super.select(value);
        if (value) {
            // INVISIBLE, not GONE, keeps the hidden child taking up its space, so the swatch does
            // not change size when selected.
            tvText.setVisibility(INVISIBLE);
            ivSelected.setVisibility(VISIBLE);
        }
        else {
            tvText.setVisibility(VISIBLE);
            ivSelected.setVisibility(INVISIBLE);
        }
    }

    private void createBackground() {
        float borderRadius = getResources().getDimension(R.dimen.control_button_radius);
        float borderWidth = getResources().getDimension(R.dimen.control_button_border);

        int index = getThemeIndex();

        // Eight radii, an x and y pair for each of the four corners, all equal. The same shape
        // object is shared by the fill and the border.
        RoundRectShape rr1 = new RoundRectShape(new float[]{borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius}, null, null);

        int[] backColors = getResources().getIntArray(R.array.readPageBack);

        // inner
        ShapeDrawable innerDrawable = new ShapeDrawable(rr1);
        Paint inner = innerDrawable.getPaint();
        inner.setColor(backColors[index]);

        int[] foreColors = getResources().getIntArray(R.array.readPageFore);

        ShapeDrawable borderDrawable = new ShapeDrawable(rr1);
        Paint border = borderDrawable.getPaint();
        // STROKE draws only the outline, borderWidth pixels wide.
        border.setStyle(Paint.Style.STROKE);
        border.setColor(foreColors[index]);
        border.setStrokeWidth(borderWidth);
        border.setAntiAlias(true); // for smooth borders

        // Layer 0 is drawn first, so the border sits on top of the fill.
        Drawable[] layers = new Drawable[2];
        layers[0] = innerDrawable;
        layers[1] = borderDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        setBackground(layerDrawable);
    }

    private int getThemeIndex() {
        // The tag must be set in the layout; for example, a tag "2" selects the third color in
        // each array.
        return Integer.parseInt(getTag().toString());
    }
}
