package com.torbetia.alexandrov.library.data.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.opds.OPDSCustomNetworkLink;
import com.torbetia.alexandrov.opds.action.CatalogLoadAction;
import com.torbetia.alexandrov.opds.item.OPDSBookItem;
import com.torbetia.alexandrov.opds.item.OPDSCatalogItem;
import com.torbetia.alexandrov.opds.network.NetworkManager;
import com.torbetia.alexandrov.opds.network.context.ServiceNetworkContext;
import com.torbetia.alexandrov.opds.network.urlInfo.RelatedUrlInfo;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfo;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfoCollection;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfoWithDate;
import com.torbetia.alexandrov.opds.tree.CatalogTree;
import com.torbetia.alexandrov.opds.tree.NetworkBookTree;
import com.torbetia.alexandrov.opds.tree.NetworkTreeFactory;
import com.torbetia.alexandrov.opds.tree.Tree;
import com.torbetia.alexandrov.opds.utils.MimeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sync task for book infos read from an OPDS catalog; m_fanfics picks between the fanfics and
 * books catalogs and prefixes ids.
 */
public abstract class BookInfoArrayDownloadTask extends DbObjectArrayDownloadTask<BookInfo, BookInfoArray> {
	protected BookInfoDbHelper	m_bookInfoDbHelper;
	protected boolean			m_fanfics;

	public BookInfoArrayDownloadTask(DataEngine engine, DataTaskData data, boolean fanfics) {
		super(engine, data);
		m_fanfics = fanfics;
		m_bookInfoDbHelper = new BookInfoDbHelper();
	}

	@Override
	public String getLog() {
		return super.getLog() + (m_fanfics ? " fanfics" : " books");
	}

	@Override
	protected void preProcess(BookInfoArray loadedBooks) {
		StringBuilder builder = new StringBuilder();
		try {
			for (BookInfo bookInfo : loadedBooks) {
				String[] authors = bookInfo.authors.split(",");
				if (authors.length > 1)
					builder.setLength(0);
				// Clears the builder for every book so authors from the previous book do not leak
				// in.
				builder.setLength(0);
				for (String a : authors) {
					String[] author = a.trim().split(" ");
					List<String> aList = Arrays.asList(author);
					Collections.reverse(aList);
					if (builder.length() > 0)
						builder.append(", ");
					builder.append(TextUtils.join(" ", author));
				}
				bookInfo.authors = builder.toString();
			}
		}
		catch (Exception e) {
			// do nothing
		}
	}

	@Override
	protected DbObjectArrayDownloadTask.ContentType getContentType() {
		return DbObjectArrayDownloadTask.ContentType.BookInfo;
	}

	@Override
	protected Event createEvent(BookInfoArray books) {
		boolean hasNewBooks = BookUtils.checkNewBooks(books, m_fanfics);
		return new BookInfoEvent(m_data, hasNewBooks);
	}

	@Override
	protected boolean isObjectDeletable(BookInfo bookInfo) {
		return !BookUtils.isBookDownloaded(bookInfo) && !bookInfo.isRead();
	}

	@Override
	protected void deleteObject(BookInfo bookInfo) {
		m_bookInfoDbHelper.delete(bookInfo);
	}

	@Override
	protected void saveObject(BookInfo bookInfo) {
		m_bookInfoDbHelper.set(bookInfo);
	}

	/**
	 * Loads the catalog at urlValue and returns its book infos, or null when the link or catalog
	 * item cannot be built.
	 */
	protected BookInfoArray loadFromOPDS(String urlValue, String opdsUserName, final String opdsUserPassword) {
		Context context = m_engine.getContext();
		NetworkManager networkManager = NetworkManager.getInstance();
		// The credentials creator is installed only once per NetworkManager, so the first password
		// given stays in use for later calls.
		if (networkManager.getCredentialsCreator() == null)
			networkManager.setCredentialsCreator(new NetworkManager.CredentialsCreator() {
				@Override
				protected void fillUsernamePassword(String host, String port, String security, String realm) {
					myUsername = realm;
					myPassword = opdsUserPassword;
				}
			});

		BookInfoArray loadedBookInfos = null;
		OPDSCustomNetworkLink customNetworkLink = null;

		try {
			UrlInfoCollection<UrlInfoWithDate> urlCollection = new UrlInfoCollection<UrlInfoWithDate>();
			urlCollection.addInfo(new UrlInfoWithDate(UrlInfo.Type.Catalog, urlValue, MimeType.APP_ATOM_XML));

			customNetworkLink = new OPDSCustomNetworkLink(-1, null, null, null, urlCollection);
			customNetworkLink.reloadInfo(new ServiceNetworkContext(m_engine.getContext()), false, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (customNetworkLink == null)
			return loadedBookInfos;

		CatalogTree rootCatalogTree = null;
		OPDSCatalogItem selectedItem = null;
		UrlInfo urlInfo = customNetworkLink.getUrlInfo(UrlInfo.Type.Catalog);
		// Only Atom feeds can become a catalog item.
		if (MimeType.APP_ATOM_XML.weakEquals(urlInfo.Mime)) {
			selectedItem = new OPDSCatalogItem(customNetworkLink, new RelatedUrlInfo(urlInfo, customNetworkLink.getTitle()));
		}
		if (selectedItem == null)
			return loadedBookInfos;

		rootCatalogTree = (CatalogTree) NetworkTreeFactory.createNetworkTree(new CatalogTree(context, customNetworkLink, selectedItem), selectedItem);
		CatalogLoadAction catalogLoadAction = new CatalogLoadAction(context, new ServiceNetworkContext(m_engine.getContext()));
		catalogLoadAction.run(rootCatalogTree, 0);
		// Walks down from the root: the first subtree whose catalog URL contains "catalog" is
		// opened, and inside it the subtree named by getOPDSCatalogName() becomes the root. If
		// none matches, the original root is kept.
		for (Tree tree : rootCatalogTree.subtrees()) {
			if (tree instanceof CatalogTree) {
				CatalogTree catalogTree = (CatalogTree) tree;
				if (catalogTree.Item.getUrl(UrlInfo.Type.Catalog).contains("catalog")) {
					catalogLoadAction.run(catalogTree, 0);
					for (Tree booksTree : catalogTree.subtrees()) {
						if (booksTree instanceof CatalogTree) {
							if (getOPDSCatalogName().equals(booksTree.getName().trim())) {
								rootCatalogTree = (CatalogTree) booksTree;
								break;
							}
						}
					}
					break;
				}
			}
		}

		// Loads the chosen catalog with depth -1 before collecting books.
		catalogLoadAction.run(rootCatalogTree, -1);
		loadedBookInfos = loadOPDSBookInfos(null, rootCatalogTree);

		return loadedBookInfos;
	}

	/**
	 * Gathers books recursively through nested catalogs. The array is created lazily, so a tree
	 * with no books returns null; a book that fails to convert is skipped.
	 */
	private BookInfoArray loadOPDSBookInfos(BookInfoArray loadedInfos, Tree catalogTree) {
		for (Tree subCatalogTree : catalogTree.subtrees()) {
			if (subCatalogTree instanceof NetworkBookTree) {
				NetworkBookTree networkBookTree = (NetworkBookTree) subCatalogTree;
				if (loadedInfos == null)
					loadedInfos = new BookInfoArray();
				try {
					BookInfo bookInfo = createBookInfo(networkBookTree);
					if (bookInfo != null)
						loadedInfos.add(bookInfo);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
				loadedInfos = loadOPDSBookInfos(loadedInfos, subCatalogTree);
		}
		return loadedInfos;
	}

	protected BookInfo createBookInfo(NetworkBookTree networkBookTree) throws Exception {
		OPDSBookItem bookItem = (OPDSBookItem) networkBookTree.Book;
		BookInfo bookInfo = new BookInfo();
		bookInfo.title = bookItem.Title.toString();
		if (bookItem.SeriesTitle != null) {
			bookInfo.cycle = bookItem.SeriesTitle;
		}
		// The series index is rounded to a whole number; a numeric summary field can override it
		// below.
		bookInfo.cycleNumber = Math.round(bookItem.IndexInSeries);
		bookInfo.urlText = bookItem.getUrl(UrlInfo.Type.BookFullOrDemo);
		int index = bookInfo.urlText.indexOf("/download/");
		if (index > 0) {
			String urlCover = bookInfo.urlText.substring(0, index);
			index += 10;
			int end = bookInfo.urlText.indexOf("/", index);
			if (end < 0)
				end = bookInfo.urlText.length();
			bookInfo.urlCover = urlCover + "/cover/" + bookInfo.urlText.substring(index, end) + "/";
		}
		// Ids of the form "b:123" give index 123; otherwise index stays at its default.
		if (bookItem.Id.startsWith("b:")) {
			String substring = bookItem.Id.substring(2);
			try {
				bookInfo.index = Integer.parseInt(substring);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String[] summaryStrings = bookItem.getSummary().toString().split("\n");
		if (summaryStrings.length > 0) {
			for (String s : summaryStrings) {
				// Only "key: value" lines with exactly one colon are used, so values that contain
				// a colon are skipped.
				String[] parts = s.split(":");
				if (parts.length == 2) {
					switch (parts[0].trim()) {
						case "No in Series":
						case "Serial Number":
							try {
								bookInfo.cycleNumber = Long.parseLong(parts[1].trim());
							}
							catch (NumberFormatException e) {
								// do nothing
							}
							break;
						case "Авторов":
							bookInfo.authors = parts[1].trim();
							break;
						case "Серий":
							bookInfo.cycle = parts[1].trim();
							break;
						case "Book name":
							bookInfo.title = parts[1].trim();
							break;
					}
				}
			}
			// The last summary line is taken as the description, even when it was also parsed as a
			// field.
			bookInfo.description = summaryStrings[summaryStrings.length - 1].trim();
		}
		bookInfo.flags = (m_fanfics ? BookInfo.Flags.Fanfic : BookInfo.Flags.none).toInt();
		// Ids are "f" or "b" followed by the index, keeping fanfics and books apart when they
		// share an index.
		bookInfo.id = (m_fanfics ? "f" : "b") + Integer.toString(bookInfo.index);
		Log.d("DownloadTask", "BookInfo created: " + bookInfo.title + " | " + bookInfo.urlText);
		return bookInfo;
	}

	protected String getOPDSCatalogName() {
		return m_fanfics ? "fanfics" : "books";
	}
}
