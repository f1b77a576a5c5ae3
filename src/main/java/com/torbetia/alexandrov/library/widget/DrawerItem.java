/*
 * Builds a drawer entry made of an icon, a label and an optional marker text by inflating either a
 * vertical or a horizontal layout, chosen from the XML orientation attribute. Every constructor
 * passes through init, which binds the three children and applies the icon and text from
 * attributes. setText, setNew and setSelected then update those children, so init must have bound
 * them first.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

public class DrawerItem extends LinearLayout {

    ImageView ivImage;
    TextView tvText;
    TextView tvNew;

    public DrawerItem(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DrawerItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {

            TypedArray xmlAttributes = context.obtainStyledAttributes(attrs, R.styleable.DrawerItem, 0, 0);
            // Orientation defaults to horizontal, so only an explicit vertical value picks the
            // vertical layout. Inflation happens before the findViewById calls below because the
            // children exist only afterwards.
            if(xmlAttributes.getInt(R.styleable.DrawerItem_android_orientation, LinearLayout.HORIZONTAL) == VERTICAL)
                inflate(context, R.layout.item_drawer_vertical, this);
            else
                inflate(context, R.layout.item_drawer_horizontal, this);

            ivImage = (ImageView) findViewById(R.id.iv_image);
            tvText = (TextView) findViewById(R.id.tv_text);
            tvNew = (TextView) findViewById(R.id.tv_new);

            String text = xmlAttributes.getString(R.styleable.DrawerItem_android_text);
            // A resource id of 0 means the attribute is unset. srcCompat wins over android:src
            // when both are given, and with neither the layout's own image stays.
            int res = xmlAttributes.getResourceId(R.styleable.DrawerItem_srcCompat, 0);
            if(res != 0)
                ivImage.setImageResource(res);
            else{
                res = xmlAttributes.getResourceId(R.styleable.DrawerItem_android_src, 0);
                if(res != 0)
                    ivImage.setImageResource(res);
            }


            if(text != null){
                tvText.setText(text);
            }

            // Recycled only after every read above, since the array cannot be used once it is
            // returned.
            xmlAttributes.recycle();

        } else{
            // Without attrs, the view still inflates the horizontal layout so the child views
            // exist, and the fields above are bound to them.
            inflate(context, R.layout.item_drawer_horizontal, this);
            ivImage = (ImageView) findViewById(R.id.iv_image);
            tvText = (TextView) findViewById(R.id.tv_text);
            tvNew = (TextView) findViewById(R.id.tv_new);
        }
    }

    public void setText(int textResId){
        tvText.setText(textResId);
    }

    public void setNew(boolean isNew) {
        // tv_new is guarded because findViewById yields null when the inflated layout has no such
        // view.
        if(tvNew != null)
            tvNew.setVisibility(isNew ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {

        // Icon and label share one color: the primary app color when selected, the side panel
        // color otherwise. This override does not pass the flag on to the base class.
        int color = ContextCompat.getColor(getContext(), selected ? R.color.colorAppPrimary : R.color.side_panel_item);

        ivImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tvText.setTextColor(color);
    }
}
