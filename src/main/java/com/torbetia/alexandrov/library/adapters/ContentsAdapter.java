/*
 * Lists a book's table of contents, taken from book.getContents(true), in ListView-style
 * item_content rows held by ContentViewHolder. Each bind resets the holder's click callback, which
 * reports the holder's ContentMark to the contents listener if one is set. refresh reloads the
 * contents from a book and redraws.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.ContentViewHolder;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;

public class ContentsAdapter extends BaseAdapter
{
	private TextMarkArray		m_contents;
	private Context				m_context;
	private IContentsListener	m_listener = null;

	public ContentsAdapter(Context context, Book book)
	{
		m_context = context;
		m_contents = book.getContents(true);
	}

	@Override
	public int getCount()
	{
		return m_contents.size();
	}

	@Override
	public ContentMark getItem(int position)
	{
		// The cast expects every entry from getContents(true) to be a ContentMark; any other mark
		// type throws ClassCastException.
		return (ContentMark)m_contents.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ContentViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_content, parent, false);
			holder = new ContentViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ContentViewHolder)convertView.getTag();
		}

		holder.setOnClickListener(new ContentViewHolder.OnClickListener()
		{
			@Override
			public void onClick(ContentViewHolder viewHolder)
			{
				// The listener is read at click time, so one set after binding still gets clicks,
				// and clicks are dropped while it is null.
				if (m_listener != null)
					m_listener.onContentSelected(viewHolder.getContentMark());
			}
		});

		final ContentMark content = getItem(position);
		holder.setContent(m_context, position, content);
		return convertView;
	}

	public void setContentsListener(IContentsListener listener)
	{
		m_listener = listener;
	}

	public void refresh(Book book)
	{
		// Contents are fetched again, so the book passed in may differ from the one given to the
		// constructor.
		m_contents = book.getContents(true);
		notifyDataSetChanged();
	}

	public interface IContentsListener
	{
		void onContentSelected(ContentMark content);
	}
}
