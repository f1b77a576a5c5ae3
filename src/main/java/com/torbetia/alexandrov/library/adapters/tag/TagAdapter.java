/*
 * Feeds a list of tag strings into a RecyclerView. Each row is inflated from the item_tag layout,
 * and its holder gets the adapter's click listener, so a tap reports that row's tag. The list is
 * replaced wholesale through setData, which redraws every row.
 */
package com.torbetia.alexandrov.library.adapters.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagViewHolder>
{
	private List<String> m_tags = new ArrayList<>();
	private TagViewHolder.OnItemClickListener m_listener;

	public TagAdapter(TagViewHolder.OnItemClickListener listener)
	{
		m_listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return m_tags.size();
	}

	@NonNull
	@Override
	public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_tag, parent, false);
		return new TagViewHolder(view, m_listener);
	}

	@Override
	public void onBindViewHolder(@NonNull TagViewHolder holder, int position)
	{
		holder.setContent(m_tags.get(position));
	}

	/**
	 * Keeps a reference to the caller's list, not a copy, so later edits to that list show up only
	 * after another notify.
	 */
	public void setData(List<String> tags)
	{
		m_tags = tags;
		notifyDataSetChanged();
	}
}
