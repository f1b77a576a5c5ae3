/*
 * Base RecyclerView holder for book rows; subclasses must implement refreshBook to redraw the row
 * for a given BookInfo.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.model.data.BookInfo;

public abstract class ListViewHolder extends RecyclerView.ViewHolder {
    public ListViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void refreshBook(BookInfo bookInfo);
}
