/*
 * Downloads the cover and text of each given book into randomly named files, records the names and
 * download time in the book database and reports each stored book through the listener. A partial
 * wake lock is held from onPreExecute until the end or cancel callback. The task also serves as
 * the file manager's download listener, so cancelling it can stop a transfer in progress. After
 * the loop the full book list is reloaded from the database for getBookInfos.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.Calendar;
import java.util.UUID;

public class BooksDownloadTask extends AsyncTask<BookInfoArray, BookInfo, String> implements FileManager.IFileDownloadListener
{
	public interface IBooksDownloadListener
	{
		public void onBooksDownloadBegin();
		public void onBooksDownloadEnd(String error);
		public void onBooksDownloadCancel(int count, String error);
		public void onBookDownloaded(int count, BookInfo bookInfo);
	}
	
	private FileManager 		m_fileManager;
	private BookInfoDbHelper	m_bookInfoDbHelper;
	private BookInfoArray 		m_bookInfos = null ;
	private int					m_count;
	private PowerManager.WakeLock m_wakeLock;
	
	private IBooksDownloadListener m_listener;
	
	public BooksDownloadTask(IBooksDownloadListener listener)
	{
		m_listener = listener ;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		m_fileManager = FileManager.getInstance();
		m_bookInfoDbHelper = new BookInfoDbHelper();
		
		PowerManager powerManager = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		m_wakeLock.acquire();
		m_count = 0;
		
		if ( m_listener != null )
		{
			m_listener.onBooksDownloadBegin();
		}
	}
	
	@Override
	protected String doInBackground(BookInfoArray... bookInfos)
	{
		// downloadFile returns null on success; any other value is an error that stops the loop
		// and becomes the task result.
		String response = null ;
		
		for ( BookInfo bookInfo : bookInfos[0] )
		{
			String fileCover = UUID.randomUUID().toString() + ".jpg";
			
			// A failed cover is not fatal: its file is deleted and the book is stored without a
			// cover.
			if ( m_fileManager.downloadFile(bookInfo.urlCover, fileCover, this) != null ) 
			{
				try
				{
					m_fileManager.deleteFile(fileCover);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					fileCover = null ;
				}
			}
			
			String fileText = UUID.randomUUID().toString() + ".txt";
			
			response = m_fileManager.downloadFile(bookInfo.urlText, fileText, this);
			
			// A failed text download deletes both files and stops the loop before this book is
			// recorded.
			if ( response != null )
			{
				try
				{
					m_fileManager.deleteFile(fileCover);
					m_fileManager.deleteFile(fileText);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				break ;
			}
			
			bookInfo.fileCover = fileCover ;
			bookInfo.fileText = fileText ;
			// Download time in milliseconds since the epoch.
			bookInfo.downloaded = Calendar.getInstance().getTimeInMillis();
			
			m_bookInfoDbHelper.set(bookInfo);
			
			m_count++;
			
			LibraryApplication.getInstance().getFirebaseEventSender().sendEventBookDownload(bookInfo);
			
			// Checked after the book is stored and counted, so it is saved but not published.
			if ( isCancelled() )
			{
				break ;
			}
			
			publishProgress(bookInfo);
		}
		
		// Runs after an error or a cancel as well.
		m_bookInfos = m_bookInfoDbHelper.getAllBooks();
		
		return response ;
	}
	
	@Override
	protected void onProgressUpdate(BookInfo... bookInfos)
	{
		if ( m_listener != null )
		{
			m_listener.onBookDownloaded(m_count, bookInfos[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		m_wakeLock.release();
		
		String error = null ;
		
		// The listener always gets a message: the completion text, or the error text with the
		// result appended.
		if ( result == null )
		{
			error = LibraryApplication.getInstance().getResources().getString(R.string.download_books_complete);
		}
		else
		{
			error = LibraryApplication.getInstance().getResources().getString(R.string.download_books_error) + result ;
		}
		
		if ( m_listener != null )
		{
			m_listener.onBooksDownloadEnd(error);
		}
	}

	@Override
	protected void onCancelled(String result)
	{
		super.onCancelled(result);

		m_wakeLock.release();
		
		String error = null ;
		
		if ( result != null )
		{
			error = LibraryApplication.getInstance().getResources().getString(R.string.download_books_cancel) + result ;
		}
		
		if ( m_listener != null )
		{
			m_listener.onBooksDownloadCancel(m_count, error);
		}
	}
	
	/**
	 * Polled by the file manager during a transfer.
	 */
	@Override
	public boolean isFileDownloadCancelled()
	{
		return isCancelled();
	}
	
	/**
	 * Null until doInBackground has finished.
	 */
	public BookInfoArray getBookInfos()
	{
		return m_bookInfos ;
	}
}
