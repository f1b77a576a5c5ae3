/*
 * Holds one content entry row: it caches the ll_item container and text view and reports taps on
 * the container to an optional listener, passing the holder. setContent records the list position
 * and ContentMark before showing the text, so the listener can read both back through getPosition
 * and getContentMark.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.ContentMark;

public class ContentViewHolder {

    public interface OnClickListener {
        void onClick(ContentViewHolder holder);
    }

    /**
     * Stays -1 until setContent is called.
     */
    private int m_position = -1;
    private ContentMark m_contentMark = null;
    private OnClickListener m_listener = null;

    private LinearLayout llItem;
    private TextView tvText;

    public ContentViewHolder(View convertView) {
        llItem = convertView.findViewById(R.id.ll_item);
        tvText = convertView.findViewById(R.id.tv_text);

        llItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onClick(ContentViewHolder.this);
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        m_listener = listener;
    }

    public int getPosition() {
        return m_position;
    }

    public ContentMark getContentMark() {
        return m_contentMark;
    }

    public void setContent(Context context, int position, ContentMark contentMark) {
        m_position = position;
        m_contentMark = contentMark;

        // Reads the text through the stored field, so contentMark must be non-null.
        tvText.setText(m_contentMark.getText());
    }

}
