/*
 * Edit mode for bookmarks: a tap toggles a bookmark's checked flag and a select-all link checks
 * them all. A delete link asks for confirmation, then the activity deletes bookmarks and leaves
 * edit mode. The checked flags live on the Bookmark objects in the activity's shared list, which
 * the adapter also shows, so each change only needs notifyDataSetChanged to redraw.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.adapters.bookmark.EditBookmarkListAdapter;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class EditBookmarkListFragment
        extends BookmarksFragment
        implements BookmarksAdapter.IBookmarksListener
{
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The base view must be built first, because it creates m_adapter and unchecks all
        // bookmarks; the click handlers below rely on both.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        TextView tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the activity's list, which is the same list given to the adapter in
                // createAdapter, so the redraw shows every row checked.
                for (Bookmark bookmark : m_activity.m_bookmarks) {
                    bookmark.setChecked(true);
                }
                m_adapter.notifyDataSetChanged();
            }
        });

        TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setMessage(R.string.delete_bookmarks_confirm)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletion is done before edit mode is left.
                                m_activity.deleteBookmarks();
                                m_activity.exitEditMode();
                            }
                        });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                dialog.show();
            }
        });

        return view;
    }

    @Override
    protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        // This layout must also contain tv_select_all and tv_delete, which onCreateView looks up.
        return (ViewGroup) inflater.inflate(R.layout.fragment_bookmark_list_edit, container, false);
    }

    @Override
    protected BookmarksAdapter createAdapter(BookmarkArray bookmarks)
    {
        EditBookmarkListAdapter adapter = new EditBookmarkListAdapter(getContext(), bookmarks);
        adapter.setListener(this);

        return adapter;
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark)
    {
        // A tap flips the checked flag, so tapping the same row twice deselects it.
        bookmark.setChecked(!bookmark.isChecked());
        m_adapter.notifyDataSetChanged();
    }
}
