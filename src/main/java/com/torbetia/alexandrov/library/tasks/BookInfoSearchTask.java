/*
 * Filters a list of books on a background thread using a search text and a search type, and passes
 * the matches to the listener on the main thread. Cycle, Genre and Tag search for the text in one
 * field. The remaining types match author names, and every type except Author also matches titles
 * that contain all words of the text. Matches are added once each, in the order found, to a new
 * BookInfoArray, and the input array is only read.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;

import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.HashSet;

public class BookInfoSearchTask extends AsyncTask<BookInfoArray, Void, BookInfoArray> {

    public interface IBookInfoSearchListener {
        void onBookInfoSearchEnd(BookInfoArray result);
    }

    public enum SearchType {
        no,
        Text,
        Author,
        Cycle,
        Genre,
        Tag
    }

    private String m_searchText;
    private SearchType m_searchType;
    private IBookInfoSearchListener m_listener;

    public BookInfoSearchTask(String text, SearchType searchType, IBookInfoSearchListener listener) {
        m_searchText = text;
        m_searchType = searchType;
        m_listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BookInfoArray doInBackground(BookInfoArray... bookInfoArrays) {
        // Only the first array passed to execute is searched.
        BookInfoArray baseBookInfoArray = bookInfoArrays[0];
        BookInfoArray bookInfoArray = new BookInfoArray();
        switch (m_searchType) {
            case Cycle:
                searchCycle(baseBookInfoArray, bookInfoArray, m_searchText);
                break;
            case Genre:
                searchGenre(baseBookInfoArray, bookInfoArray, m_searchText);
                break;
            case Tag:
                searchTag(baseBookInfoArray, bookInfoArray, m_searchText);
                break;
            // Reached for the no, Text and Author types.
            default:
                // authors
                ArrayList<String> authors = splitAuthors(m_searchText);
                for (String author : authors) {
                    // useCoauthors is false here, so the co-author expansion in searchAuthor never
                    // runs from this path.
                    searchAuthor(baseBookInfoArray, bookInfoArray, author, false);
                }
                // others
                if (m_searchType != SearchType.Author) {
                    authors.clear();
                    String[] words = m_searchText.split(" ");
                    for (int i = 0; i < words.length; i++) {
                        // Each word loses its non-word characters and is lowercased, e.g. "Tower!"
                        // becomes "tower"; a word that ends up empty is contained in every title
                        // and so excludes nothing.
                        authors.add(words[i].replaceAll("\\W", "").toLowerCase());
                    }
                    for (BookInfo bookInfo : baseBookInfoArray) {
                        int count = 0;
                        String title = bookInfo.title.toLowerCase();
                        // count reaches authors.size() only when every word is in the title, e.g.
                        // words "war" and "peace" both occur in "war and peace", so that book
                        // matches.
                        for (count = 0; count < authors.size(); count++) {
                            if (!title.contains(authors.get(count))) {
                                break;
                            }
                        }
                        if (count >= authors.size()) {
                            if (!bookInfoArray.contains(bookInfo)) {
                                bookInfoArray.add(bookInfo);
                            }
                        }
                    }
                }
                break;
        }
        return bookInfoArray;
    }

    @Override
    protected void onPostExecute(BookInfoArray result) {
        super.onPostExecute(result);

        if (m_listener != null) {
            m_listener.onBookInfoSearchEnd(result);
        }
    }

    /**
     * Splits on commas, trims and lowercases each part, e.g. "A. Smith, B. Jones" gives "a. smith"
     * and "b. jones".
     */
    private ArrayList<String> splitAuthors(String authors) {
        ArrayList<String> authorsList = new ArrayList<>();
        String[] authorsArray = authors.split(",");
        for (String author : authorsArray) {
            authorsList.add(author.trim().toLowerCase());
        }
        return authorsList;
    }

    private void searchAuthor(BookInfoArray baseBookInfoArray, BookInfoArray bookInfoArray, String text, boolean useCoauthors) {
        HashSet<String> coauthorsSet = new HashSet<>();
        // An author entry matches when it contains every space-separated word in any order, e.g.
        // "smith john" matches "john smith"; the words arrive lowercased from splitAuthors.
        String[] words = text.split(" ");
        for (BookInfo bookInfo : baseBookInfoArray) {
            ArrayList<String> authors = splitAuthors(bookInfo.authors);
            for (String authors_item : authors) {
                int count = 0;
                for (count = 0; count < words.length; count++) {
                    if (!authors_item.contains(words[count])) {
                        break;
                    }
                }
                if (count >= words.length) {
                    if (!bookInfoArray.contains(bookInfo)) {
                        bookInfoArray.add(bookInfo);
                    }
                    if (useCoauthors) {
                        // Removing from the list being iterated is followed immediately by the
                        // break, so the loop ends before iterating again; the other authors of the
                        // book are collected as co-authors.
                        authors.remove(authors_item);
                        coauthorsSet.addAll(authors);
                    }
                    break;
                }
            }
        }
        // Each co-author is searched with useCoauthors false, so the expansion goes only one level
        // deep.
        for (String coauthor : coauthorsSet) {
            searchAuthor(baseBookInfoArray, bookInfoArray, coauthor, false);
        }
    }

    private void searchCycle(BookInfoArray baseBookInfoArray, BookInfoArray bookInfoArray, String text) {
        for (BookInfo bookInfo : baseBookInfoArray) {
            // A case-sensitive substring test, so an empty search text matches every book.
            if (bookInfo.cycle.contains(text)) {
                if (!bookInfoArray.contains(bookInfo)) {
                    bookInfoArray.add(bookInfo);
                }
            }
        }
    }

    private void searchGenre(BookInfoArray baseBookInfoArray, BookInfoArray bookInfoArray, String text) {
        for (BookInfo bookInfo : baseBookInfoArray) {
            // Books with null genres are skipped, and searchTag treats null tags the same way.
            if (bookInfo.genres != null && bookInfo.genres.contains(text)) {
                if (!bookInfoArray.contains(bookInfo)) {
                    bookInfoArray.add(bookInfo);
                }
            }
        }
    }

    private void searchTag(BookInfoArray baseBookInfoArray, BookInfoArray bookInfoArray, String text) {
        for (BookInfo bookInfo : baseBookInfoArray) {
            if (bookInfo.tags != null && bookInfo.tags.contains(text)) {
                if (!bookInfoArray.contains(bookInfo)) {
                    bookInfoArray.add(bookInfo);
                }
            }
        }
    }
}
