/*
 * Base for the two bookmark screens. It ties the fragment to its BookmarksListActivity and builds
 * the list view from the activity's shared bookmark list. Subclasses supply the layout and the
 * adapter through inflateLayout and createAdapter.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookmarksListActivity;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

abstract public class BookmarksFragment extends Fragment
{
    protected ListView lvBookmarks;
    protected BookmarksAdapter m_adapter;

    protected BookmarksListActivity m_activity = null;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try {
            // The host must be a BookmarksListActivity; any other context fails here with a
            // message naming that context.
            m_activity = (BookmarksListActivity) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must extend BookmarksListActivity");
        }
    }

    @Override
    public void onDetach()
    {
        m_activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        ViewGroup view = inflateLayout(inflater, container);

        // Every bookmark in the activity's list is unchecked each time a view is built, so
        // selections from an earlier screen do not carry over.
        BookmarkArray bookmarks = m_activity.m_bookmarks;
        for (Bookmark bookmark : bookmarks) {
            bookmark.setChecked(false);
        }
        m_adapter = createAdapter(bookmarks);

        // Each layout returned by inflateLayout must contain a ListView with id lv_bookmarks.
        lvBookmarks = (ListView) view.findViewById(R.id.lv_bookmarks);
        lvBookmarks.setAdapter(m_adapter);

        return view;
    }

    abstract protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container);
    abstract protected BookmarksAdapter createAdapter(BookmarkArray bookmarks);

    public void update()
    {
        // Redraws the list after the activity changes its bookmarks. m_adapter is set only in
        // onCreateView, so call this only after the view exists.
        m_adapter.notifyDataSetChanged();
    }
}
