/*
 * Presents a single text field with a leading icon, configured from XML: the icon, a hint, a font
 * picked through FontProvider and an Android input type. init binds the two children and reads
 * attributes over defaults of Roboto Regular and plain text input. It then applies the font and
 * input type, and email input types also get a restricted character set. getValue and setValue
 * read and replace the field's text.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.FontProvider;

public class EditWidget extends FrameLayout {

    ImageView ivIcon;
    EditText etValue;

    public EditWidget(Context context) {
        super(context);
        init(context, null);
    }

    public EditWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EditWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.widget_edit, this);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        etValue = (EditText) findViewById(R.id.et_value);

        FontProvider.FontType fontType = FontProvider.FontType.RobotoRegular;
        int inputType = InputType.TYPE_CLASS_TEXT;

        if (attrs != null) {

            TypedArray xmlAttributes = context.obtainStyledAttributes(attrs, R.styleable.EditWidget, 0, 0);

            // -1 marks an absent icon, leaving the layout's own image in place.
            int iconResId = xmlAttributes.getResourceId(R.styleable.EditWidget_icon, -1);
            if(iconResId != -1)
                ivIcon.setImageResource(iconResId);

            String hint = xmlAttributes.getString(R.styleable.EditWidget_android_hint);

            if(!TextUtils.isEmpty(hint)){
                etValue.setHint(hint);
            }

            // The attribute value is an ordinal into FontProvider.FontType.values(), so the enum's
            // order must match the values the attribute defines.
            fontType = FontProvider.FontType.values()[xmlAttributes.getInt(R.styleable.EditWidget_fontType, fontType.ordinal())];

            inputType = xmlAttributes.getInt(R.styleable.EditWidget_android_inputType, inputType);

            xmlAttributes.recycle();
        }

        etValue.setTypeface(FontProvider.getTypeface(fontType));
        etValue.setInputType(inputType);

        //email address fields accept only latin letters, digits and the signs an address holds
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if(variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
            etValue.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+"));
            // setKeyListener replaces the field's input type with the listener's own, so the
            // original type is restored here to keep the email keyboard.
            etValue.setRawInputType(inputType);
        }

    }

    public String getValue() {
        return etValue.getText().toString();
    }

    public void setValue(String text){
        etValue.setText(text);
    }
}
