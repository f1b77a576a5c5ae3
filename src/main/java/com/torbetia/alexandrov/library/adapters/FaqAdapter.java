/*
 * Shows a list of FAQ entries, each an image id with question and answer text, in item_faq rows.
 * Both fonts are looked up once at construction and passed to each new FaqViewHolder. Recycled
 * rows reuse the holder kept in the view tag, and every bind hands the activity and the entry to
 * the holder.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.FaqActivity;
import com.torbetia.alexandrov.library.adapters.holders.FaqViewHolder;
import com.torbetia.alexandrov.library.manager.StyleManager;

import java.util.List;

public class FaqAdapter extends BaseAdapter
{
	/**
	 * Filled in by the caller; the adapter never changes it and passes it to the view holder as
	 * is.
	 */
	public static class FaqItem
	{
		public int		imageId;
		public String	question;
		public String	answer;
	}

	private FaqActivity		m_activity;
	/**
	 * Held by reference; the adapter never calls notifyDataSetChanged, so after changing the list
	 * the caller must trigger a redraw itself.
	 */
	private List<FaqItem>	m_faqs;
	private Typeface		m_typefaceQuestion, m_typefaceAnswer;

	public FaqAdapter(FaqActivity activity, List<FaqItem> faqs)
	{
		m_activity = activity;
		m_faqs = faqs;

		m_typefaceQuestion = StyleManager.getInstance(m_activity).getTypeface(StyleManager.FONT_ID_FAQ_QUESTION);
		m_typefaceAnswer   = StyleManager.getInstance(m_activity).getTypeface(StyleManager.FONT_ID_FAQ_ANSWER);
	}

	@Override
	public int getCount()
	{
		return m_faqs.size();
	}

	@Override
	public FaqItem getItem(int position)
	{
		return m_faqs.get(position);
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
		FaqViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_activity).inflate(R.layout.item_faq, parent, false);
			holder = new FaqViewHolder(convertView, m_typefaceQuestion, m_typefaceAnswer);
			convertView.setTag(holder);
		}
		else
		{
			// The cast expects every recycled view to have been inflated here with a FaqViewHolder
			// tag.
			holder = (FaqViewHolder)convertView.getTag();
		}

		final FaqItem faq = m_faqs.get(position);
		holder.setContent(m_activity, faq);
		return convertView;
	}
}
