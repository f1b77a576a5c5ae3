/*
 * Base for every book list fragment; the host must implement IListFragmentActivity, which onAttach
 * checks. The fragment number comes from the arguments, and m_array keeps the full unfiltered book
 * list. search either passes m_array straight on or runs a BookInfoSearchTask over it. Both paths
 * end in setBooks then sort, which subclasses implement for their own view, and createFragment
 * picks the subclass for a FragmentType.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.callback.LastOpenedBookCallback;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

public abstract class ListFragment extends BaseFragment implements BookInfoSearchTask.IBookInfoSearchListener {

    public interface IListFragmentActivity extends BaseFragment.IFragmentListener {

        void onBookSelected(BookInfo book);
        void onBookMenuOpen(View view, BookInfo book);

        BookInfoSearchTask.SearchType getSearchType();
        String getSearchText();

        SortType getSortType();
        boolean isSortAsc(FragmentType fragment);

        BookViewFlags fillViewFlags(ListFragment fragment, BookInfo book, BookViewFlags flags);
    }

    /**
     * Selects the subclass in createFragment and serves as the key for the sort direction in
     * isSortAsc.
     */
    public enum FragmentType {
        Book,
        Author,
        Cycle,
        Series,
        Genre
    }

    protected static final String ARG_FRAGMENT_NUMBER = "number";

    protected int m_number;
    /**
     * Full list as last given to setBookList; search results go to setBooks and are not stored
     * here.
     */
    protected BookInfoArray m_array = new BookInfoArray();
    protected BookInfoSearchTask m_searchTask = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attachment fails early with a ClassCastException when the host context does not
        // implement the interface.
        if (!(context instanceof ListFragment.IListFragmentActivity)) {
            throw new ClassCastException(context.toString() + " must implement IListFragmentActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was built through a newInstance that calls
        // putArgument; otherwise getArguments is null and this line throws.
        Bundle args = getArguments();
        m_number = args.getInt(ARG_FRAGMENT_NUMBER);
    }

    @Override
    public void onDestroy() {
        if (m_searchTask != null) {
            // On destroy, a running search is cancelled with interruption allowed. search()
            // instead cancels an older task without interruption before starting the next.
            m_searchTask.cancel(true);
            m_searchTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs here, once the view exists, so subclasses can use views created in
        // onCreateView.
        search();
    }

    public int getNumber() {
        return m_number;
    }

    public void setBookList(BookInfoArray books) {
        // Copies the books into a new array instead of keeping the caller's one.
        m_array = new BookInfoArray();
        m_array.addAll(books);

        search();
    }

    public void search() {
        if (m_searchTask != null) {
            m_searchTask.cancel(false);
        }

        // With no host set, nothing is loaded.
        IListFragmentActivity activity = getListFragmentActivity();
        if (activity != null) {
            BookInfoSearchTask.SearchType searchType = activity.getSearchType();
            String searchText = activity.getSearchText();
            // SearchType.no or empty text shows the whole stored list at once; any other
            // combination filters it through the task.
            if (searchType == BookInfoSearchTask.SearchType.no || searchText.isEmpty()) {
                setBooks(m_array);
                sort();
            } else {
                m_searchTask = new BookInfoSearchTask(searchText, searchType, this);
                // The task runs on m_array, so later setBookList calls must not mutate it while
                // the task is running; they replace it with a new array instead.
                m_searchTask.execute(m_array);
            }
        }
    }

    @Override
    public void onBookInfoSearchEnd(BookInfoArray books) {
        // Clearing the field first keeps a later search from cancelling a task that has already
        // finished.
        m_searchTask = null;

        setBooks(books);
        sort();
    }

    public IListFragmentActivity getListFragmentActivity() {
        return (IListFragmentActivity)m_listener;
    }

    protected int calculateBooksInRow(int width) {
        // Each book takes its item width plus one divider. Example: a width of 1048 at 200 px per
        // book gives 5 books, while a width of 300 gives 1, raised to the minimum of 2.
        int size = getResources().getDimensionPixelSize(R.dimen.itemBookWidth) +
                getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRow);
        int count = width / size;

        return (count < 2) ? 2 : count;
    }

    protected static Bundle putArgument(int number) {
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_NUMBER, number);

        return args;
    }

    /**
     * Book and any unlisted type fall to BookListFragment, the only fragment that receives the
     * last-opened callback.
     */
    public static ListFragment createFragment(FragmentType type, int number, LastOpenedBookCallback lastOpenedBookCallback) {
        ListFragment fragment;

        switch (type) {
            case Author:
                fragment = AuthorGroupListFragment.newInstance(number);
                break;

            case Cycle:
                fragment = CycleGroupListFragment.newInstance(number);
                break;

            case Series:
                fragment = SeriesGroupListFragment.newInstance(number);
                break;

            case Genre:
                fragment = GenreGroupListFragment.newInstance(number);
                break;

            default:
                fragment = BookListFragment.newInstance(number, lastOpenedBookCallback);
                break;
        }

        return fragment;
    }

    public abstract void refreshBook(BookInfo item);
    protected abstract void setBooks(BookInfoArray books);
    public abstract void sort();

    /**
     * The default returns the flags unchanged; CycleGroupListFragment overrides it to add the
     * cycle number.
     */
    public BookViewFlags fillViewFlags(BookInfo item, BookViewFlags flags) {
        return flags;
    }
}
