package com.torbetia.alexandrov.library.widget.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

/**
 * Choice of one name of the array itemsNamesId, stored as a String under the setting
 * m_settingsKey: it shows the stored name, and a click lists the names in a dialog; the chosen one
 * is stored and shown.
 */
public class ComboBoxControl extends Control implements View.OnClickListener {

    protected TextView tvValue;
    protected String[] m_itemsNames;
    protected String m_value;

    public ComboBoxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // The whole control opens the list, not only its text.
        setOnClickListener(this);
        tvValue = (TextView)findViewById(R.id.tv_value);
        // Without itemsNamesId the dialog lists nothing.
        m_itemsNames = new String[0];
        m_value = "";

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxControl, 0, 0);
            // 0 means the attribute is missing.
            int itemsNamesId = a.getResourceId(R.styleable.ComboBoxControl_itemsNamesId, 0);
            if (itemsNamesId != 0) {
                m_itemsNames = context.getResources().getStringArray(itemsNamesId);
            }
            a.recycle();
        }
    }

    @Override
    protected void inflateView(Context context, AttributeSet attrs) {
        // Always this layout; it must have tv_value, which init looks up right after super.init.
        inflate(context, R.layout.control_combobox, this);
    }

    @Override
    public void refresh() {
        // A missing setting shows as an empty value.
        m_value = LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey, "");
        super.refresh();
    }

    @Override
    protected void update() {
        super.update();

        // A stored name that is no longer in the array is still shown as it is.
        tvValue.setText(m_value);
        // Drawn in m_foreColor, so setForeColor recolours the value too.
        tvValue.setTextColor(m_foreColor);
    }

    @Override
    public void onClick(View v) {
        // The same array backs the adapter and the lookup below, so which is an index into
        // m_itemsNames.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_control_combobox, m_itemsNames);
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_value = m_itemsNames[which];
                        // Redrawn before storing, so the control shows the choice even if a
                        // settings listener fails.
                        update();
                        // The settings listeners are notified here, so the reader shows the new
                        // font.
                        LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value);
                    }
                })
                .show();
    }
}
