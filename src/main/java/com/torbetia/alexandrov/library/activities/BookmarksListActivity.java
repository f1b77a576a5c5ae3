/*
 * Shows the stored bookmarks in a list fragment and lets the user switch to an edit fragment to
 * delete the checked ones. The bookmarks are loaded into m_bookmarks on the activity, not in the
 * fragments. Edit mode pushes EditBookmarkListFragment above BookmarkListFragment on the back
 * stack. Leaving it, by cancel or Back, pops that entry and swaps the title-bar controls back.
 * After a deletion, every attached BookmarksFragment is told to update.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.fragments.bookmark.BookmarkListFragment;
import com.torbetia.alexandrov.library.fragments.bookmark.BookmarksFragment;
import com.torbetia.alexandrov.library.fragments.bookmark.EditBookmarkListFragment;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

import java.util.List;

public class BookmarksListActivity extends SidePanelActivity {
    /**
     * Callback that enumerateFragments applies to each attached BookmarksFragment.
     */
    interface IFragmentEnumerator {
        void enumerate(BookmarksFragment fragment);
    }

    private ImageView ivEditEnter;
    private TextView tvEditCancel;

    /**
     * Reloaded from the database on every onCreate, including recreation; deleteBookmarks removes
     * entries from it in place.
     */
    public BookmarkArray m_bookmarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_bookmarks_list);

        setTitlebarTitle(R.string.title_bookmarks);

        ivEditEnter = (ImageView) findViewById(R.id.iv_edit_enter);
        ivEditEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });

        tvEditCancel = (TextView) findViewById(R.id.tv_edit_cancel);
        tvEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });

        m_bookmarks = new BookmarkDbHelper().getAll();

        // On recreation the FragmentManager restores its own fragments and back stack, so adding
        // the list fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(new BookmarkListFragment());
        }
    }

    @Override
    protected boolean onPreBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // More than one entry means the edit fragment sits above the list fragment, so Back leaves
        // edit mode instead of the screen.
        if (backStackEntryCount > 1) {
            exitEditMode();
            return true;
        }

        // Only the list fragment remains here; it is popped and the side-panel base class decides
        // whether Back is consumed.
        fragmentManager.popBackStack();
        return super.onPreBackPressed();
    }

    @Override
    protected int getTitleBarResId() {
        return R.layout.titlebar_bookmark_list;
    }

    @Override
    protected int getMenuId() {
        return R.id.di_bookmarks;
    }

    public void deleteBookmarks() {
        BookmarkDbHelper bh = new BookmarkDbHelper();
        // After each removal i is stepped back, because remove shifts the next item into slot i.
        // For example, with checked items at 2 and 3, removing 2 moves the old 3 into 2, and i--
        // makes the loop test it.
        for (int i = 0; i < m_bookmarks.size(); i++) {
            Bookmark b = m_bookmarks.get(i);
            if (b.isChecked()) {
                bh.delete(b);
                m_bookmarks.remove(i);
                i--;
            }
        }

        // Both list and edit fragments are refreshed so they reflect the shortened m_bookmarks.
        enumerateFragments(new IFragmentEnumerator() {
            public void enumerate(BookmarksFragment fragment) {
                fragment.update();
            }
        });
    }

    private void enterEditMode() {
        ivEditEnter.setVisibility(View.INVISIBLE);
        tvEditCancel.setVisibility(View.VISIBLE);

        // It goes onto the back stack above the list, so popping it returns to the list.
        showFragment(new EditBookmarkListFragment());
    }

    public void exitEditMode() {
        ivEditEnter.setVisibility(View.VISIBLE);
        tvEditCancel.setVisibility(View.INVISIBLE);

        // This pops exactly one entry, the edit fragment pushed by enterEditMode.
        getSupportFragmentManager().popBackStack();
    }

    private void showFragment(BookmarksFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Each shown fragment is added to the back stack, which is what onPreBackPressed counts.
        // If commit throws IllegalStateException, as it does once state has been saved, the
        // fragment is simply not shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.rl_fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Only fragments currently held by the manager that are BookmarksFragment instances are
     * visited.
     */
    protected void enumerateFragments(IFragmentEnumerator enumerator) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BookmarksFragment) {
                BookmarksFragment f = (BookmarksFragment) fragment;
                enumerator.enumerate(f);
            }
        }
    }
}
