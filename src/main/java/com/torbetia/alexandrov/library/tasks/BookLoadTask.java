/*
 * Loads a book for reading on a background thread and hands it to a listener. A stored book,
 * looked up by book info and view parameters, only has its text read. Otherwise the text is
 * downloaded if absent, formatted as FB2 or plain text if not yet formatted, split into pages and
 * saved. Progress goes from the worker thread through publishProgress bundles tagged with an id,
 * which onProgressUpdate unpacks on the UI thread into listener calls. A nested download task
 * wakes the blocked worker through a monitor flag.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Page;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.ViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.text.formatter.Fb2TextFormatter;
import com.torbetia.alexandrov.library.text.formatter.PlainTextFormatter;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BookLoadTask extends AsyncTask<ViewParams, Bundle, Book>
{
	public interface IBookLoadListener
	{
		public void onBookLoadBegin();
		public void onBookLoadEnd(Book book);
		public void onBookFormatEnd(BookInfo bookInfo, BookViewParams bookParams, int textSize);
		public void onBookFormatError(String message);
		public void onBookLayoutProgress(PageArray pages, int textSize);
	}
	
	/**
	 * Ids stored under NOTIFY_DATA_ID in each progress bundle; onProgressUpdate switches on them
	 * to pick the listener callback.
	 */
	public static final int		NOTIFY_ID_FORMAT_ERROR		= 0;
	public static final int 	NOTIFY_ID_FORMAT_END		= 1;
	public static final int		NOTIFY_ID_LAYOUT_PROGRESS	= 2;
	/**
	 * Bundle keys written by the notify methods and read back in onProgressUpdate.
	 */
	public static final String	NOTIFY_DATA_ERROR			= "error";
	public static final String	NOTIFY_DATA_BOOK_INFO		= "book_info";
	public static final String	NOTIFY_DATA_VIEW_PARAMS		= "view_params";
	public static final String	NOTIFY_DATA_SIZE			= "size";
	public static final String	NOTIFY_DATA_PAGES			= "pages";
	public static final String	NOTIFY_DATA_ID				= "id";
	
	/**
	 * Layout measures blocks of at least this many characters, each extended to the next line
	 * break, so one StaticLayout never covers the whole text.
	 */
	private static final int LAYOUT_TEXT_BLOCK_LENGTH = 8 * 1024;
	
	private BookInfo		m_bookInfo;
	private ViewParams 		m_viewParams = null ;
	private boolean			m_downloaded = false ;
	
	private IBookLoadListener m_listener;
	
	public BookLoadTask(BookInfo bookInfo, IBookLoadListener listener)
	{
		m_bookInfo = bookInfo ;
		
		m_listener = listener ;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		m_listener.onBookLoadBegin();
	}
	
	@Override
	protected Book doInBackground(ViewParams... params)
	{
		Book book = null;
		
		// Only the first ViewParams is used; it is kept in the field because layout reads it
		// later.
		m_viewParams = params[0];
		
		BookViewParams bookParams = new BookViewParams(m_viewParams);
		
		try
		{
			BookDbHelper dbHelper = new BookDbHelper();
			// A stored match skips download, formatting and layout entirely.
			book = dbHelper.get(m_bookInfo, bookParams);
			
			if ( book != null )
			{
				BookUtils.readBook(book);
			}
			else
			{
				book = new Book(m_bookInfo, bookParams);
				
				if ( ! BookUtils.isBookDownloaded(book) )
				{
					// Blocks this worker thread until the nested download ends or is cancelled.
					download();
				}
				
				if ( ! isCancelled() )
				{
					if ( ! BookUtils.isBookFormatted(book) )
					{
						// The first line of the text file picks the formatter; see isXml.
						boolean successful = ( isXml(book) ? new Fb2TextFormatter() : new PlainTextFormatter() ).format(book);
						
						// Cancelled while formatting: the partial book is returned without
						// notifying or saving.
						if ( isCancelled() )
						{
							return book ;
						}
						else if ( ! successful )
						{
							notifyFormatError(R.string.error_book_load_format);
							return book ;
						}
						
						// The book info is written to the database only after a successful format.
						BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
						bookInfoDbHelper.set(book.getBookInfo());
					}
					else
					{
						BookUtils.readBook(book);
					}
					
					FileManager fileManager = FileManager.getInstance();
					File file = fileManager.getFile(m_bookInfo.fileText);
					
					// Byte size of the text file, cast to int, sent with the format-end event.
					int textSize =(int)file.length();
					
					notifyFormatEnd(book.getBookInfo(), book.getBookViewParams(), textSize);	
					
					layout(book);
					
					// Only a layout that ran to the end is saved; a cancelled one leaves the book
					// unsaved.
					if ( ! isCancelled() )
					{
						BookUtils.saveBookDb(book);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			
			// After running out of memory the result is null, so onBookLoadEnd receives null.
			book = null;
		}
		
		return book ;
	}
	
	@Override
	protected void onProgressUpdate(Bundle... values)
	{
		Bundle bundle = values[0];
		
		int id = bundle.getInt(NOTIFY_DATA_ID);
		
		switch ( id )
		{
			case NOTIFY_ID_FORMAT_ERROR:
			{
				String message = bundle.getString(NOTIFY_DATA_ERROR);
				m_listener.onBookFormatError( message );
			}
			break;
			
			case NOTIFY_ID_FORMAT_END:
			{
				BookInfo bookInfo = bundle.getParcelable(NOTIFY_DATA_BOOK_INFO);
				BookViewParams bookParams = bundle.getParcelable(NOTIFY_DATA_VIEW_PARAMS);
				int textSize = bundle.getInt(NOTIFY_DATA_SIZE);
				
				m_listener.onBookFormatEnd(bookInfo, bookParams, textSize);	
			}
			break;
			
			case NOTIFY_ID_LAYOUT_PROGRESS:
			{
				// The pages are copied into a new PageArray before the listener gets them.
				ArrayList<Page> list = (ArrayList<Page>)bundle.getSerializable(NOTIFY_DATA_PAGES);
				int textSize = bundle.getInt(NOTIFY_DATA_SIZE);
				
				PageArray pages = new PageArray();
				pages.addAll(list);
				
				m_listener.onBookLayoutProgress(pages, textSize);	
			}
			break;
		}
	}
	
	@Override
	protected void onPostExecute(Book book)
	{
		super.onPostExecute(book);
		
		// Called only when the task was not cancelled.
		m_listener.onBookLoadEnd(book);
	}
	
	private void notifyFormatError(int resId)
	{
		Bundle return_bundle = new Bundle();
		return_bundle.putInt(NOTIFY_DATA_ID, NOTIFY_ID_FORMAT_ERROR);
		// The resource string is resolved on the worker thread, so the listener receives ready
		// text.
		return_bundle.putString(NOTIFY_DATA_ERROR, LibraryApplication.getInstance().getString(resId));
		publishProgress(return_bundle);
	}
	
	private void notifyFormatEnd(BookInfo bookInfo, BookViewParams bookParams, int textSize)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(NOTIFY_DATA_ID, NOTIFY_ID_FORMAT_END);
		bundle.putParcelable(NOTIFY_DATA_BOOK_INFO, bookInfo);
		bundle.putParcelable(NOTIFY_DATA_VIEW_PARAMS, bookParams);
		bundle.putInt(NOTIFY_DATA_SIZE, textSize);
        publishProgress(bundle);
	}
	
	private void notifyLayoutProgress(PageArray pages, int textSize)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(NOTIFY_DATA_ID, NOTIFY_ID_LAYOUT_PROGRESS);
		// A copy is sent because layout clears and refills the same array for the next block while
		// the UI thread may not yet have read this bundle.
		PageArray copy = new PageArray();
		copy.addAll(pages);
		bundle.putSerializable(NOTIFY_DATA_PAGES, copy);
		bundle.putInt(NOTIFY_DATA_SIZE, textSize);
        publishProgress(bundle);
	}
	
	/**
	 * Runs a nested download task and waits on this object's monitor until its listener calls
	 * notifyDownloaded; the download's result is not checked here. The download runs on the thread
	 * pool: this task holds AsyncTask's serial executor while it waits.
	 */
	private void download()
	{
		BookInfoArray bookInfos = new BookInfoArray();
		// The download task takes a list, so the single book is wrapped in one.
		bookInfos.add(m_bookInfo);
		
		new BooksDownloadTask(new BooksDownloadTask.IBooksDownloadListener() 
		{
			@Override
			public void onBooksDownloadBegin()
			{
			}
			
			@Override
			public void onBooksDownloadEnd(String error)
			{
				try
				{
					// Both the end and the cancel callback release waitDownloaded, so loading
					// continues either way; these run on the UI thread.
					notifyDownloaded();
				}
				catch (InterruptedException e)
				{
				}
			}
			
			@Override
			public void onBooksDownloadCancel(int count, String error)
			{
				try
				{
					notifyDownloaded();
				}
				catch (InterruptedException e)
				{
				}
			}
			
			@Override
			public void onBookDownloaded(int count, BookInfo bookInfo)
			{
			}
			
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookInfos);
		
        try
		{
        	// An interrupt ends the wait silently and loading goes on.
        	waitDownloaded();
		}
        catch (InterruptedException e)
        {
		}
	}
	
	/**
	 * Splits the book's text into pages no taller than m_viewParams.m_height, and also starts a
	 * new page at each text mark offset. The text is laid out block by block; the page limit is a
	 * pixel bottom in the current block's coordinates. Each block's pages are added to the book,
	 * and for every block but the last they are also published as layout progress.
	 */
	private void layout(Book book)
	{
		TextMarkArray marks = book.getTextMarks();
		
		PageArray pages = new PageArray();
		
		int page_height = m_viewParams.m_height;
		
		Spanned text = book.getText();
		
		CharSequence string;
		
		int mark_index = 0 ;
		int mark_offset;
		int length = text.length();
		
		int max_height = 0;
		// Pixel limit for the first page of the next block, before it is shifted into that block's
		// coordinates; it starts at one page height.
		int max_height_final = page_height;
		
		if ( marks.size() > 0 )
		{
			mark_offset = marks.get(0).getOffset();
		}
		else
		{
			// One past the end of the text, so no line start can match once the marks run out.
			mark_offset = length + 1 ;
		}
		
		// compute line top and bottom dimensions
		StaticLayout layout = WidgetUtils.createStaticLayout("Top\nGap\nBot", m_viewParams.m_textPaint,
				m_viewParams.m_width, Layout.Alignment.ALIGN_NORMAL, 
				m_viewParams.m_lineSpacingMultiplier, m_viewParams.m_lineSpacingExtra, m_viewParams.m_includeFontPadding);
		
		// Height of the middle line, which gets neither the first-line nor the last-line padding.
		int lineHeight = layout.getLineBottom(1) - layout.getLineTop(1);
		
		// Extra height of the first and the last line over a middle line; e.g. a first-line bottom
		// of 30 with a line height of 24 gives topGap 6.
		int topGap = layout.getLineBottom(0) - lineHeight;
		int bottomGap = layout.getLineBottom(2) - layout.getLineTop(2) - lineHeight;
		
		int currentBottomIndex = 0 ;
		int offset = 0 ;
		int start_offset = 0 ;
		
		while ( offset < length )
		{
			int offset2 = offset + LAYOUT_TEXT_BLOCK_LENGTH ;
			
			if ( offset2 < length )
			{
				// Moves the block end past the next newline so each block ends on a line break;
				// with the first newline after 8192 at 8200, the block is [0, 8201).
				while ((offset2 < length) && (text.charAt(offset2) != '\n'))
					offset2++;
				
				if ( offset2 < length )
					offset2++;
			}
			else
				offset2 = length ;
			
			string = text.subSequence(offset, offset2);
			
			layout = WidgetUtils.createStaticLayout(string, m_viewParams.m_textPaint,
					m_viewParams.m_width, Layout.Alignment.ALIGN_NORMAL, 
					m_viewParams.m_lineSpacingMultiplier, m_viewParams.m_lineSpacingExtra, m_viewParams.m_includeFontPadding);
			
			// Holds only this block's pages; earlier blocks' pages were already added to the book.
			pages.clear();
			
			int lineNumber = layout.getLineCount();
			int lastLineIndex = lineNumber - 1;
			int preLastLineIndex = lineNumber - 2;
			
			// Shifts the carried limit into this block, whose y starts at 0, by subtracting the
			// previous block's last line bottom; e.g. 1006 carried with 900 used gives 106.
			max_height = max_height_final - currentBottomIndex;
			
			for (int i = 0 ; (i < lineNumber) && (! isCancelled()) ; i++)
			{
				int start = layout.getLineStart(i);
				int end = layout.getLineEnd(i);
				
				// The empty line that follows a final newline takes no space and is skipped.
				if ( ( i == lastLineIndex ) && ( string.subSequence(start, end).length() == 0 ) ) 
				{
					continue;
				}
				
				currentBottomIndex = layout.getLineBottom(i);
				
				// When the next line is that empty trailer, this line is the block's visible last
				// line, so its last-line padding is removed.
				if ( ( i == preLastLineIndex ) && ( string.subSequence(layout.getLineStart(lastLineIndex), layout.getLineEnd(lastLineIndex)).length() == 0 ) )
				{
					currentBottomIndex -= bottomGap;
				}
				
				// A line that starts at a mark begins a new page, except at text offset 0, where
				// the first page already begins.
				if ( offset + start == mark_offset )
				{
					mark_index++;
					
					if ( mark_index < marks.size() )
					{
						mark_offset = marks.get(mark_index).getOffset();
					}
					else
					{
						mark_offset = length + 1 ;
					}
					
					if ( offset + start != 0 )
					{
						pages.add(new Page(start_offset, offset + start));
						
						// The new page's limit is this line's top plus one page height, lowered by
						// topGap for any line but the block's first, since the page's first line
						// will carry that padding.
						max_height = layout.getLineTop(i) + page_height;
						
						if ( i != 0 )
						{
							max_height -= topGap;
						}
						
						start_offset = offset + start;
						// The mark line already opened a page, so the height test is skipped for
						// it.
						continue;
					}
				}
				
				// A line whose bottom passes the limit opens the next page at its own start.
				if ( currentBottomIndex > max_height )
				{
					pages.add(new Page(start_offset, offset + start));
					
					max_height = layout.getLineTop(i) + page_height;
					
					if ( i != 0 )
					{
						max_height -= topGap;
					}
					
					start_offset = offset + start;
				}
			}
			
			// the unfinished page carries over into the next text block
			max_height_final = max_height + topGap;
			
			// A cancel drops this block's pages; the book keeps only earlier blocks.
			if ( isCancelled() )
			{
				return ;
			}
			else
			{
				if ( offset2 == length )
				{
					// In the final block the rest of the text becomes the last page unless nothing
					// is left.
					if ( start_offset < length )
					{
						pages.add(new Page(start_offset, length));
					}
				}
				else
				{
					// Here the size argument is the character offset where this block starts, not
					// the file byte size sent with the format-end event.
					notifyLayoutProgress(pages, offset);
				}
			}
			
			book.addPages(pages);
			
			offset = offset2;
		}
	}
	
	/**
	 * Waits until notifyDownloaded has set the flag, also when it came before this wait started.
	 */
	private synchronized void waitDownloaded() throws InterruptedException
	{
		while ( ! m_downloaded )
			wait();
	}
	
	/**
	 * Sets the flag and notifies under the same monitor that waitDownloaded holds while checking
	 * it.
	 */
	private synchronized void notifyDownloaded() throws InterruptedException
	{
		m_downloaded = true;
		notify();
	}
	
	/**
	 * Reports whether the first line of the text file, decoded as cp1251, contains "<?xml"; a
	 * missing, empty or unreadable file counts as plain text.
	 */
	private boolean isXml(Book book)
	{
		boolean result = false;
		
		FileManager fileManager = FileManager.getInstance();
		
		BookInfo bookInfo = book.getBookInfo();
		
		BufferedReader reader = null;
		
		try
		{
			FileInputStream inputStream = fileManager.openFileInputStream(bookInfo.fileText);
			reader = new BufferedReader(new InputStreamReader(inputStream, "cp1251"));
			
			String line = reader.readLine();
			if ( line != null && line.contains("<?xml") )
			{
				result = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( reader != null )
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return result;
	}
}
