/*
 * Shows the book list as a flat RecyclerView with a button that reopens the last read book.
 * onCreate finds the callback and builds the adapter. onCreateView wires a scroll listener that
 * fades the button in only while the list sits at its top. onResume shows the button when the last
 * read book is downloaded, and button_show records whether a click currently opens it. setBooks
 * also asks the channel ad manager for a native ad when the adapter expects one.
 */
package com.torbetia.alexandrov.library.fragments.book;

import com.torbetia.alexandrov.library.ad.LibraryChannelAdManager;
import android.animation.Animator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.ad.NativeAdListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookRowListAdapter;
import com.torbetia.alexandrov.library.callback.LastOpenedBookCallback;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.Utils;
import com.torbetia.alexandrov.library.views.LastOpenedButton;

public class BookListFragment extends ListFragment {

    protected RecyclerView rvList = null;
    BookRowListAdapter m_adapter;
    private LastOpenedBookCallback lastOpenedBookCallback;
    /**
     * Top offset in pixels of the first fully visible row, captured at the first scroll event;
     * -300 marks that no offset has been captured yet.
     */
    private int start = -300;
    private LastOpenedButton lastOpenedButton;
    /**
     * True while the button's click listener opens the last book; false while an empty listener is
     * installed.
     */
    private boolean button_show = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A callback passed to newInstance takes precedence. Otherwise the parent fragment is
        // tried before the activity, and if neither implements the interface the field stays null
        // and clicks do nothing.
        if (lastOpenedBookCallback == null && getParentFragment() instanceof LastOpenedBookCallback)
            lastOpenedBookCallback = (LastOpenedBookCallback) getParentFragment();
        else if (lastOpenedBookCallback == null && getActivity() instanceof LastOpenedBookCallback)
            lastOpenedBookCallback = (LastOpenedBookCallback) getActivity();

        m_adapter = new BookRowListAdapter(this, getListFragmentActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_list, container, false);
        lastOpenedButton = view.findViewById(R.id.last_opened_button);

        rvList = view.findViewById(R.id.rv_list);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(manager);
        rvList.setAdapter(m_adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns -1 when no row fits fully.
                // findViewByPosition then gives null, and the NullPointerException caught below
                // makes that scroll event change nothing.
                int pos = manager.findFirstCompletelyVisibleItemPosition();
                try {
                    // The first scroll event records its row's top as the at-top baseline, which
                    // every later event compares against.
                    if (start == -300) start = manager.findViewByPosition(pos).getTop();
                    // The button shows only while row 0 is fully visible at the baseline top.
                    // Example: with a baseline of 0, scrolling down until row 0 is clipped makes
                    // pos 1, so the button fades out. Scrolling back until row 0 sits at top 0
                    // fades it in again.
                    if (manager.findViewByPosition(pos).getTop() == start && pos==0) showingButton(true);
                    else showingButton(false);

                } catch (NullPointerException ex){

                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is shown only for a book that is still downloaded; otherwise it is left as it
        // was and only a log line is written.
        BookInfo info = Utils.getLastReadBook();
        if (info != null && BookUtils.isBookDownloaded(info)) {
            lastOpenedButton.setVisibility(View.VISIBLE);
            lastOpenedButton.setInfo(info);
            // Set before setListener so that a later showingButton(true) does not reinstall the
            // listener, while showingButton(false) sees true and disables it.
            button_show = true;
            setListener(true);
        } else {
            Log.d(getClass().getName(), "BOOK NOT FOUND");
        }
    }

    /**
     * Replaces the button's click listener. True opens the last book through the callback when one
     * is set; false installs an empty listener, so taps on a faded button do nothing.
     */
    private void setListener(boolean show) {
        if (show) lastOpenedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastOpenedBookCallback != null)
                    lastOpenedBookCallback.openLastBook();
            }
        });
        else
            lastOpenedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
    }

    /**
     * Fades the button to full or zero alpha over 500 ms. Enabling waits for the fade-in to end,
     * while disabling happens as the fade-out starts, so the button does not open a book while
     * fading out. The button_show checks stop the repeated calls from onScrolled from swapping the
     * listener when the state already matches.
     */
    private void showingButton(final boolean show) {
        if (show) lastOpenedButton.animate()
                .alpha(1.0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!button_show) {
                            button_show = true;
                            setListener(show);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
        else lastOpenedButton.animate()
                .alpha(0.0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (button_show) {
                            setListener(show);
                            button_show = false;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    @Override
    public void sort() {
        IListFragmentActivity activity = getListFragmentActivity();
        // The direction comes from the Book entry of the activity's per-fragment sort settings and
        // the key from getSortType; a value matched by no case leaves the current order.
        boolean isAsc = activity.isSortAsc(FragmentType.Book);
        switch (activity.getSortType()) {
            case Date:
                m_adapter.sortByDate(isAsc);
                break;
            case Title:
                m_adapter.sortByTitle(isAsc);
                break;
            case Downloading:
                m_adapter.sortByDownloading(isAsc);
                break;
            case Opening:
                m_adapter.sortByOpening(isAsc);
                break;
        }
    }

    @Override
    public void refreshBook(BookInfo book) {
        m_adapter.refreshBook(book);

        IListFragmentActivity activity = getListFragmentActivity();
        // After updating a single book, only the Downloading and Opening sort types re-sort the
        // whole list; under Date or Title the order is left as it is.
        switch (activity.getSortType()) {
            case Downloading:
            case Opening:
                sort();
                break;
        }
    }

    @Override
    protected void setBooks(BookInfoArray books) {
        m_adapter.setBooks(books);

        // An ad is requested only when the adapter expects a native slot, the host activity
        // implements NativeAdListener and the channel ad manager is active.
        if (isNativeAdExpected() && getListFragmentActivity() instanceof NativeAdListener) {
            if (LibraryApplication.getChannelAdManager().isActive()) {
                LibraryApplication.getChannelAdManager().showNow(LibraryChannelAdManager.AD_ID_NATIVE);
            }
        }
    }

    public boolean isNativeAdExpected() {
        return m_adapter.isNativeAdExpected();
    }

    /**
     * Hands an ad object to the adapter to display; hideNativeAd asks the adapter to remove that
     * same object again.
     */
    public void showNativeAd(Object ad) {
        m_adapter.setAd(ad);
    }

    public void hideNativeAd(Object ad) {
        m_adapter.removeAd(ad);
    }

    public static BookListFragment newInstance(int number, LastOpenedBookCallback lastOpenedBookCallback) {
        // The number goes into the arguments, which survive recreation, and ListFragment.onCreate
        // reads it back.
        Bundle args = putArgument(number);

        BookListFragment fragment = new BookListFragment();
        // This callback is a plain field, not an argument, so it is lost when the system recreates
        // the fragment; onCreate then takes it from the host when the host implements it.
        fragment.lastOpenedBookCallback = lastOpenedBookCallback;
        fragment.setArguments(args);

        return fragment;
    }
}
