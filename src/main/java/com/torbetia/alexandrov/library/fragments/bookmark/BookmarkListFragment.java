/*
 * Read-only bookmark list: a tap opens the book at the bookmark's position and a long tap offers
 * to delete the bookmark. The fragment supplies its layout and adapter to BookmarksFragment and
 * registers itself as the adapter's listener. Deletion is handed to the host
 * BookmarksListActivity.
 */
package com.torbetia.alexandrov.library.fragments.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarkListAdapter;
import com.torbetia.alexandrov.library.adapters.bookmark.BookmarksAdapter;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class BookmarkListFragment
        extends BookmarksFragment
        implements BookmarkListAdapter.IBookmarkListListener
{
    @Override
    protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        return (ViewGroup) inflater.inflate(R.layout.fragment_bookmark_list, container, false);
    }

    @Override
    protected BookmarksAdapter createAdapter(BookmarkArray bookmarks)
    {
        BookmarkListAdapter adapter = new BookmarkListAdapter(getContext(), bookmarks);
        adapter.setListener(this);

        return adapter;
    }

    @Override
    public void onBookmarkClick(final Bookmark bookmark)
    {
        // The bookmark's offset is written into its book and saved through BookInfoDbHelper before
        // the reading activity starts. After that, an open-book event is sent through the
        // activity's event sender.
        BookInfo book = bookmark.getBookInfo();
        book.startOffset = bookmark.getOffset();
        new BookInfoDbHelper().set(book);

        startActivity(BookReadActivity.getStartIntent(getContext(), book, true));
        m_activity.getFirebaseEventSender().sendEventBookOpen(book);
    }

    @Override
    public boolean onBookmarkLongClick(final Bookmark bookmark)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.delete_bookmark_confirm)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The bookmark is marked checked before the activity's deleteBookmarks
                        // runs. This is the same checked flag the edit screen sets on bookmarks
                        // picked for deletion.
                        bookmark.setChecked(true);
                        m_activity.deleteBookmarks();
                    }
                });
        // Cancel only closes the dialog, and the bookmark stays unchecked.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        return true;
    }
}
