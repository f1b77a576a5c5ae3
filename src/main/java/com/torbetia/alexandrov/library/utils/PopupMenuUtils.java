package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class PopupMenuUtils {

    public interface IPopupMenuListener {
        /**
         * Called once the chosen action has been stored, with the id of its menu item.
         */
        void onMenuItemSelected(int id);
    }

    /**
     * The menu of one book in a list (R.menu.popup_book): item1 adds the book to the read ones,
     * item2 takes it out again (only one of them shows, by the book's read flag), item3 deletes
     * the downloaded book, after a confirmation unless the setting turns that off. Each action is
     * written to the database before the listener is told, since callers read the book back from
     * there.
     */
    public static void showMenuBook(final Activity activity, View anchor, final BookInfo bookInfo, final IPopupMenuListener listener) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.popup_book);

        Menu menu = popupMenu.getMenu();
        boolean read = bookInfo.isRead();
        menu.findItem(R.id.item1).setVisible(!read);
        menu.findItem(R.id.item2).setVisible(read);
        // Deleting only makes sense for a downloaded book, so item3 is hidden otherwise.
        menu.findItem(R.id.item3).setVisible(BookUtils.isBookDownloaded(bookInfo));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.item1) {
                    setRead(bookInfo, true);
                    listener.onMenuItemSelected(id);
                    // Returning true marks the click as handled by this listener.
                    return true;
                } else if (id == R.id.item2) {
                    setRead(bookInfo, false);
                    listener.onMenuItemSelected(id);
                    return true;
                } else if (id == R.id.item3) {
                    // The listener is not called here: deleteBook calls it, and only once the book
                    // is actually deleted.
                    deleteBook(activity, bookInfo, id, listener);
                    return true;
                }
                // Items other than the three are left unhandled.
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Changes the flag on the stored row, so that nothing else of the row is overwritten by the
     * list's copy; the list's copy only serves when the row is missing.
     */
    private static void setRead(BookInfo bookInfo, boolean read) {
        BookInfoDbHelper dbHelper = new BookInfoDbHelper();
        // The list's copy may be out of date, so the flag is changed on the row read back from the
        // database.
        BookInfo stored = dbHelper.get(bookInfo);
        if (stored == null) {
            // With no stored row, the caller's own object is changed and written, so it carries
            // the new flag as well.
            stored = bookInfo;
        }

        if (read) {
            stored.setRead();
        } else {
            stored.clearRead();
        }
        dbHelper.set(stored);
    }

    private static void deleteBook(Activity activity, final BookInfo bookInfo, final int id, final IPopupMenuListener listener) {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // The setting is false when missing, so a confirmation is asked unless the user turned it
        // off.
        boolean confirmOff = settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_CONFIRM_BOOK_DELETE_OFF, false);
        if (confirmOff) {
            BookUtils.deleteBook(bookInfo);
            listener.onMenuItemSelected(id);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.delete_book_confirm);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookUtils.deleteBook(bookInfo);
                // The listener hears only after OK; the book is deleted first.
                listener.onMenuItemSelected(id);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel deletes nothing and never calls the listener.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
