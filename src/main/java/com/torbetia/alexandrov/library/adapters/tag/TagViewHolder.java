/*
 * Holds one tag row. setContent stores the tag and shows it in the tv_name text view, and a click
 * anywhere on the row passes the stored tag to the listener given at construction.
 */
package com.torbetia.alexandrov.library.adapters.tag;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;

public class TagViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * Null until setContent runs, so a click before binding reports null.
	 */
	String m_name = null;
	TextView tvName;

	public interface OnItemClickListener
    {
        void onItemClick(String tag);
    }

	public TagViewHolder(@NonNull View itemView, OnItemClickListener listener)
	{
        super(itemView);

        tvName = (TextView) itemView.findViewById(R.id.tv_name);

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final OnItemClickListener listenerLocal = listener;
                // A null listener makes clicks do nothing.
                if (listenerLocal != null)
                {
                    listenerLocal.onItemClick(m_name);
                }
            }
        });
    }

    public void setContent(String name)
    {
        m_name = name;
        tvName.setText(name);
    }
}
