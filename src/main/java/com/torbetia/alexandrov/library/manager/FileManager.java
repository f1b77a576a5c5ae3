/*
 * Resolves app file names to paths in the app's internal or external files directory, downloads
 * HTTP content into them, and deletes, moves and copies files. Every name-based method goes
 * through getFile, which picks a directory by Location. Default follows the external-memory
 * setting and falls back to the other directory when the file exists only there. Download and copy
 * report failure as a returned message string, while move reports a boolean. All callers share one
 * instance obtained through getInstance.
 */
package com.torbetia.alexandrov.library.manager;

import android.os.Environment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public class FileManager
{
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static FileManager m_instance;

	// ----------------------------------------------------------------------------------------------------------------
	public static FileManager getInstance()
	{
		// The outer check skips locking once the instance exists; the inner check inside the lock
		// stops two threads that both saw null from each creating an instance.
		if ( m_instance == null )
		{
			synchronized (FileManager.class)
			{
				if ( m_instance == null )
				{
					m_instance = new FileManager();
				}
			} // - synchronized
		}

		return m_instance;
	}

	// ----------------------------------------------------------------------------------------------------------------
	protected FileManager()
	{
	}

	// ================================================================================================================
	//region download
	// ----------------------------------------------------------------------------------------------------------------
	public String downloadFile(String url
			, String fileName
			, IFileDownloadListener downloadListener)
	{
		return downloadFile(url, fileName, downloadListener, Location.Default);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public String downloadFile(String url
			, String fileName
			, IFileDownloadListener downloadListener
			, Location location)
	{
		// For Default, getFile may return an existing file in the non-preferred directory, so the
		// download then overwrites that file instead of creating one in the preferred directory.
		final File file = getFile(fileName, location);
		return downloadFile(url, file, downloadListener);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public String downloadFile(String url, File file, IFileDownloadListener downloadListener)
	{
		// Stays null on success and on cancellation, and holds the exception text when anything in
		// the try throws, so callers treat null as no error.
		String message = null;

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try
		{
			URL url1 = new URL(url);
			connection = (HttpURLConnection) url1.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// The finally block still runs on this return and disconnects; the message reads
				// like the localized prefix followed by "404 Not Found".
				return LibraryApplication.getInstance().getString(R.string.download_file_error_http_result) + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			input = connection.getInputStream();
			output = new FileOutputStream(file);

			byte data[] = new byte[4096];
			int count;
			// read returns -1 at end of stream; each chunk of up to 4096 bytes is written before
			// the cancel check.
			while ((count = input.read(data)) != -1)
			{
				output.write(data, 0, count);

				// allowing to cancel downloading
				if (downloadListener != null && downloadListener.isFileDownloadCancelled())
				{
					// Leaving the loop this way returns null, just like a finished download, and
					// keeps the bytes received so far in the file.
					break;
				}
			}
		}
		catch (Exception e)
		{
			message = e.toString();
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException ignored)
			{
				ignored.printStackTrace();
			}

			// Disconnect sits outside the inner try, so it runs even when closing a stream throws.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return message;
	}
	//endregion

	// ================================================================================================================
	//region common
	// ----------------------------------------------------------------------------------------------------------------
	public File getFile(String fileName)
	{
		return getFile(fileName, Location.Default);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public File getFile(String fileName, Location location)
	{
		File result = null;

		switch (location)
		{
			case Internal:
			{
				File dir = getFilesDirInternal();
				if (dir != null)
				{
					result = new File(dir.getPath(), fileName);
				}
			}
			break;

			case External:
			{
				File dir = getFilesDirExternal();
				if (dir != null)
				{
					result = new File(dir.getPath(), fileName);
				}
			}
			break;

			case Default:
			default:
			{
				File dir = getFilesDir();
				if (dir != null)
				{
					result = new File(dir.getPath(), fileName);
				}

				// The fallback applies only when the other copy exists; otherwise the
				// preferred-directory path is kept even though no file is there, so new files land
				// in the directory chosen in settings. For example, with external memory selected
				// and the file only in internal storage, the internal path is returned.
				if (result == null || !result.exists())
				{
					dir = getOtherFilesDir();
					if (dir != null)
					{
						File candidate = new File(dir.getPath(), fileName);
						if (candidate.exists())
						{
							result = candidate;
						}
					}
				}
			}
			break;
		}

		return result;
	}
	//endregion

	// ================================================================================================================
	//region shared file
	// ----------------------------------------------------------------------------------------------------------------
	public File getSharedFile(String fileName)
	{
		// Builds a path under the primary external storage root without checking that the file
		// exists.
		File dir = getSharedFilesDir();
		return new File(dir.getPath(), fileName);
	}
	//endregion

	// ================================================================================================================
	//region manipulate file
	// ----------------------------------------------------------------------------------------------------------------
	public FileInputStream openFileInputStream(String fileName) throws FileNotFoundException
	{
		// Uses Default resolution, so a read finds the file in whichever directory holds it.
		File file = getFile(fileName);
		return new FileInputStream(file);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public FileOutputStream openFileOutputStream(String fileName) throws FileNotFoundException
	{
		// With Default, an existing file in the non-preferred directory is overwritten in place,
		// while a new name is created in the preferred directory.
		return openFileOutputStream(fileName, Location.Default);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public FileOutputStream openFileOutputStream(String fileName, Location location) throws FileNotFoundException
	{
		File file = getFile(fileName, location);
		return new FileOutputStream(file);
	}
	//endregion

	// ================================================================================================================
	//region delete
	// ----------------------------------------------------------------------------------------------------------------
	public boolean deleteFile(String fileName)
	{
		return deleteFile(fileName, Location.Default);
	}
	// ----------------------------------------------------------------------------------------------------------------
	public boolean deleteFile(String fileName, Location location)
	{
		// A missing file counts as deleted and gives true; only a failed File.delete gives false.
		File file = getFile(fileName, location);
		if (file.exists())
		{
			return file.delete();
		}
		return true;
	}
	// ----------------------------------------------------------------------------------------------------------------
	public void deleteDirectory(File directory)
	{
		// Recurses depth-first so that each directory is emptied before its own delete, because
		// File.delete fails on a non-empty directory; plain files are deleted directly.
		if (directory.exists())
		{
			if (directory.isDirectory())
			{
				File[] files = directory.listFiles();
				for (File file : files)
				{
					deleteDirectory(file);
				}
			}
			directory.delete();
		}
	}
	// ----------------------------------------------------------------------------------------------------------------
	public void cleanDirectory(File directory)
	{
		// Deletes every child through deleteDirectory but keeps the directory itself.
		if (directory.exists())
		{
			if (directory.isDirectory())
			{
				File[] files = directory.listFiles();
				for (File file : files)
				{
					deleteDirectory(file);
				}
			}
		}
	}
	//endregion

	// ================================================================================================================
	//region move and copy files
	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * Copies the whole of src into dst. transferTo is repeated, each call going on where the last
	 * stopped, since one call may copy fewer bytes than requested; false if the copy stays short.
	 */
	public static boolean transferAll(FileChannel src, FileChannel dst) throws IOException
	{
		long size = src.size();
		long position = 0;
		long count;
		// A transfer returning 0 ends the loop early. For example, size 10000 copied as 8192 then
		// 1808 ends at position 10000 and gives true, while a 0 after 8192 leaves position 8192
		// and gives false.
		while (position < size && (count = src.transferTo(position, size - position, dst)) > 0)
		{
			position += count;
		}
		return position == size;
	}

	public boolean movePrivateFile(String fileName, boolean fromInternalFile) throws FileNotFoundException
	{
		// Source and target use the same name in the internal and external files directories, and
		// the flag swaps which one is the source.
		File fileFrom = fromInternalFile ? new File(getFilesDirInternal().getPath(), fileName)
				: new File(getFilesDirExternal().getPath(), fileName);
		File fileTo = fromInternalFile ? new File(getFilesDirExternal().getPath(), fileName)
				: new File(getFilesDirInternal().getPath(), fileName);

		// The streams are opened outside the try, so a missing source throws FileNotFoundException
		// to the caller before any copy starts.
		FileInputStream instream = new FileInputStream(fileFrom);
		FileChannel inchannel = instream.getChannel();
		FileOutputStream outstream = new FileOutputStream(fileTo);
		FileChannel outchannel = outstream.getChannel();

		boolean ok = true;

		try
		{
			ok = transferAll(inchannel, outchannel);
		}
		catch (IOException e)
		{
			ok = false;
			e.printStackTrace();
		}
		finally
		{

			// Closing a channel obtained from a stream also closes that stream, so the streams
			// need no separate close.
			if (inchannel != null)
			{
				try
				{
					inchannel.close();
				}
				catch (IOException e)
				{
				}
			}
			if (outchannel != null)
			{
				try
				{
					outchannel.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		// The source is deleted only after a full copy; on failure the partial target is removed,
		// leaving just the original.
		if (ok)
		{
			fileFrom.delete();
		}
		else
		{
			fileTo.delete();
		}

		return ok;
	}
	// ----------------------------------------------------------------------------------------------------------------
	public String copyShareFile(File directory, String fileName, boolean toSharedDirectory)
			throws FileNotFoundException
	{
		// true copies the app file (Default resolution) into directory; false copies from
		// directory into the app file.
		File fileFrom = toSharedDirectory ? getFile(fileName) : new File(directory.getPath(), fileName);
		File fileTo = toSharedDirectory ? new File(directory.getPath(), fileName) : getFile(fileName);

		FileInputStream instream = new FileInputStream(fileFrom);
		FileChannel inchannel = instream.getChannel();
		FileOutputStream outstream = new FileOutputStream(fileTo);
		FileChannel outchannel = outstream.getChannel();

		// An empty string means success; otherwise it holds "Incomplete copy" or the exception
		// message. Unlike movePrivateFile, the source is kept and a partial target is left in
		// place.
		String message = "";

		try
		{
			if ( ! transferAll(inchannel, outchannel) )
			{
				message = "Incomplete copy";
			}
		}
		catch (IOException e)
		{
			message = e.getMessage();
			e.printStackTrace();
		}
		finally
		{
			if (inchannel != null)
			{
				try
				{
					inchannel.close();
				}
				catch (IOException e)
				{
				}
			}
			if (outchannel != null)
			{
				try
				{
					outchannel.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return message;
	}
	//endregion

	// ================================================================================================================
	// Return the primary shared/external storage directory.
	//
	private File getSharedFilesDir()
	{
		File result = Environment.getExternalStorageDirectory();

		return result;
	}
	// ----------------------------------------------------------------------------------------------------------------
	// demanded from Settings
	private File getFilesDir()
	{
		// The setting value is cast to boolean, so it must be stored as a Boolean; true selects
		// the external files directory.
		File result = ((boolean) LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_USE_EXTERNAL_MEMORY))
				? getFilesDirExternal()
				: getFilesDirInternal();

		return result;
	}
	// the opposite of the directory demanded from Settings
	private File getOtherFilesDir()
	{
		// Mirror of getFilesDir, used only by the Default fallback in getFile.
		File result = ((boolean) LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_USE_EXTERNAL_MEMORY))
				? getFilesDirInternal()
				: getFilesDirExternal();

		return result;
	}
	// ----------------------------------------------------------------------------------------------------------------
	// Return the application's internal files directory.
	//
	private File getFilesDirInternal()
	{
		return LibraryApplication.getInstance().getFilesDir();
	}
	// ----------------------------------------------------------------------------------------------------------------
	// Return the application's external files directory.
	//
	private File getFilesDirExternal()
	{
		// Passing null asks for the root of the app's external files directory.
		return LibraryApplication.getInstance().getExternalFilesDir(null);
	}
	// ================================================================================================================

	// ----------------------------------------------------------------------------------------------------------------
	public interface IFileDownloadListener
	{
		/**
		 * Polled after each chunk is written; returning true stops the download and keeps the
		 * partial file.
		 */
		boolean isFileDownloadCancelled();
	}

	// ----------------------------------------------------------------------------------------------------------------
	public enum Location
	{
		/**
		 * Default follows the setting with its fallback, while Internal and External always use
		 * that one directory.
		 */
		Default, Internal, External
	}
	// ----------------------------------------------------------------------------------------------------------------
}
