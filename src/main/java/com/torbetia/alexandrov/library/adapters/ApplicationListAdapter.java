/*
 * Feeds a ListView-style list with Application entries, inflating item_app_v2 rows held by
 * ApplicationViewHolderV2. Every row has the same height, one third of the usable screen height.
 * getView reuses the holder stored in a recycled view's tag, then sets a fresh selection callback
 * and the content on each call. The callback forwards taps to the fragment listener only when one
 * was given. setApplications swaps the whole array and redraws.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolderV2;
import com.torbetia.alexandrov.library.fragments.application.ApplicationListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.utils.DeviceUtils;

public class ApplicationListAdapter extends BaseAdapter
{
	private Context						m_context;
	private ApplicationListFragment.IApplicationListListener	m_listener;
	private ApplicationArray			m_apps = new ApplicationArray();
	/**
	 * Row height in pixels, fixed at construction: a usable screen height of 1920 gives 640, so
	 * three rows fill the screen.
	 */
	private int							m_itemHeight;
	private Typeface					m_typefaceTitle;

	public ApplicationListAdapter(Context context, ApplicationListFragment.IApplicationListListener listener)
	{
		m_context      = context;
		m_listener     = listener;
		m_typefaceTitle= StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOK_APP_TITLE);
		m_itemHeight = DeviceUtils.getAppUsableScreenSize(context).y / 3;
	}

	@Override
	public int getCount()
	{
		return m_apps.size();
	}

	@Override
	public Application getItem(int position)
	{
		return m_apps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ApplicationViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_app_v2, parent, false);
			holder = new ApplicationViewHolderV2(convertView, m_itemHeight);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled view carries the holder set when it was first inflated; the cast expects
			// every view passed back to have come from this adapter.
			holder = (ApplicationViewHolder)convertView.getTag();
		}

		// A new callback is set on every bind, and it reads m_listener at tap time, so a null
		// listener just drops the tap.
		holder.setApplicationListener(new ApplicationViewHolder.IApplicationListener()
		{
			@Override
			public void onApplicationSelected(Application application)
			{
				if (m_listener != null)
					m_listener.onApplicationSelected(application);
			}
		});

		final Application app = m_apps.get(position);
		holder.setContent(m_context, app);
		return convertView;
	}

	public void setApplications(ApplicationArray apps)
	{
		m_apps = apps;
		notifyDataSetChanged();
	}

	/**
	 * The given application is not looked up; every visible row is redrawn instead.
	 */
	public void refreshApplication(Application app)
	{
		notifyDataSetChanged();
	}
}
