/*
 * Moves each book's cover and text file between private storage locations on a background thread
 * under a partial wake lock. A book whose two files could not both be moved has its cover moved
 * back, and the first ten characters of its title are added as one line to an error text. That
 * text goes to onBooksFilesMoveEnd; an empty text means every book was moved.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.io.FileNotFoundException;

public class BooksFilesMoveTask extends AsyncTask<BookInfoArray, BookInfo, String>
{
	public interface IBooksFilesMoveListener
	{
		public void onBooksFilesMoveBegin(boolean toExternal);
		public void onBooksFilesMoveEnd(String error);
		public void onBookFilesMoved(int count, BookInfo bookInfo);
	}
	
	private FileManager m_fileManager;
	private int m_count;
	private PowerManager.WakeLock m_wakeLock;
	/**
	 * Direction of the move; its negation is used to undo a cover move.
	 */
	private boolean m_toExternal;
	
	private IBooksFilesMoveListener m_listener;
	
	public BooksFilesMoveTask(boolean toExternal, IBooksFilesMoveListener listener)
	{
		m_toExternal = toExternal; 
		m_listener = listener ;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		m_fileManager = FileManager.getInstance();
		
		PowerManager powerManager = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		m_wakeLock.acquire();
		m_count = 0;
		
		if ( m_listener != null )
		{
			m_listener.onBooksFilesMoveBegin(m_toExternal);
		}
	}
	
	@Override
	protected String doInBackground(BookInfoArray... bookInfos)
	{
		StringBuilder builder = new StringBuilder();
		
		for ( BookInfo bookInfo : bookInfos[0] )
		{
			boolean coverMoved = false;
			try
			{
				if ( m_fileManager.movePrivateFile(bookInfo.fileCover, m_toExternal) )
				{
					coverMoved = true;
					// If the text file fails, the cover is moved back so both files stay in the
					// same place.
					if ( ! m_fileManager.movePrivateFile(bookInfo.fileText, m_toExternal) )
					{
						m_fileManager.movePrivateFile(bookInfo.fileCover, ! m_toExternal);
						// Title cut to ten characters: "War and Peace" gives "War and Pe".
						builder.append(bookInfo.title.substring(0, Math.min(10, bookInfo.title.length())) + "\n");
					}
				}
				else
				{
					builder.append(bookInfo.title.substring(0, Math.min(10, bookInfo.title.length())) + "\n");
				}
			}
			catch (FileNotFoundException e)
			{
				// Only a cover already moved needs undoing; an exception from the cover move
				// itself leaves nothing to undo.
				if ( coverMoved )
				{
					try
					{
						m_fileManager.movePrivateFile(bookInfo.fileCover, ! m_toExternal);
					}
					catch (FileNotFoundException e2)
					{
					}
				}
				builder.append(bookInfo.title.substring(0, Math.min(10, bookInfo.title.length())) + "\n");
			}
			
			// Counted whether or not the move succeeded.
			m_count++;
			
			publishProgress(bookInfo);
		}
		
		return builder.toString();
	}
	
	@Override
	protected void onProgressUpdate(BookInfo... bookInfos)
	{
		if ( m_listener != null )
		{
			m_listener.onBookFilesMoved(m_count, bookInfos[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		m_wakeLock.release();
		
		if ( m_listener != null )
		{
			m_listener.onBooksFilesMoveEnd(result);
		}
	}
}
