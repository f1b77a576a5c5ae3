/*
 * Deletes the given books on a background thread under a partial wake lock, reporting each with a
 * running count and ending with an end or a cancel callback. The listener may be null.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BooksDeleteTask extends AsyncTask<BookInfoArray, BookInfo, String>
{
	public interface IBooksDeleteListener
	{
		public void onBooksDeleteBegin();
		public void onBooksDeleteEnd(String error);
		public void onBooksDeleteCancel(int count, String error);
		public void onBookDeleted(int count, BookInfo bookInfo);
	}
	
	/**
	 * Written on the worker thread and read in onProgressUpdate on the UI thread, so a callback
	 * may see a count already raised by later deletions.
	 */
	private int m_count;
	private PowerManager.WakeLock m_wakeLock;
	
	private IBooksDeleteListener m_listener;
	
	public BooksDeleteTask(IBooksDeleteListener listener)
	{
		m_listener = listener ;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		PowerManager powerManager = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Released in both onPostExecute and onCancelled.
		m_wakeLock.acquire();
		m_count = 0 ;
		
		if ( m_listener != null )
		{
			m_listener.onBooksDeleteBegin();
		}
	}
	
	@Override
	protected String doInBackground(BookInfoArray... bookInfos)
	{
		String error = null ;
		
		StringBuilder builder = new StringBuilder();
		
		for ( BookInfo bookInfo : bookInfos[0] )
		{
			BookUtils.deleteBook(bookInfo);
			
			m_count++;
			
			// Checked after the delete and the count, so a book deleted at cancellation is counted
			// but not published.
			if ( isCancelled() )
			{
				break ;
			}
			
			publishProgress(bookInfo);
		}
		
		error = builder.toString();
		
		return error ;
	}
	
	@Override
	protected void onProgressUpdate(BookInfo... bookInfos)
	{
		if ( m_listener != null )
		{
			m_listener.onBookDeleted(m_count, bookInfos[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		m_wakeLock.release();
		
		if ( m_listener != null )
		{
			m_listener.onBooksDeleteEnd(result);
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
			// The cancel text is the resource string followed by the result.
			error = LibraryApplication.getInstance().getResources().getString(R.string.delete_books_cancel) + result ;
		}
		
		if ( m_listener != null )
		{
			m_listener.onBooksDeleteCancel(m_count, error);
		}
	}
}
