/*
 * Builds image loads through the fluent LoadRequest that with(context) returns, keeps the live
 * requests in one shared list, and loads each bitmap either from a JPEG disk cache or through
 * Picasso with its memory cache bypassed. When the target is an ImageView whose size is not yet
 * known, the request waits in the Init state until a layout change supplies the measured size.
 * Results come back through LoadTarget into processLoadedBitmap, which optionally saves to disk,
 * optionally blurs on an AsyncTask, then hands the bitmap to the Target or ImageView and drops the
 * request. A new request for an ImageView cancels that view's earlier live request, so the older
 * result is discarded rather than shown.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.utils.ImageUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class GraphicsManager {

	static final public int BLUR_RADIUS_BOOK_PREVIEW = 25;
	static final public int BLUR_RADIUS_DEFAULT = 10;
	/**
	 * processLoadedBitmap blurs only when the radius is above zero, so -1 (or 0) skips blurring
	 * entirely.
	 */
	static final public int BLUR_RADIUS_NO = -1;

	private static final String TAG = "GM";
	private static final String CACHE_DIR = "GM_cache";
	private static final int JPEG_QUALITY = 50;
	/**
	 * While false, log() does nothing, so every log call in this class is silent.
	 */
	private static boolean LOG = false;

	/*
	====================================
	GraphicsManager singleton
	 */
	private static GraphicsManager m_instance = null;
	/**
	 * Lazily creates the one instance under the class lock; with() reaches the manager only
	 * through here.
	 */
	public static synchronized GraphicsManager getInstance()
	{
		if(m_instance == null)
			m_instance = new GraphicsManager();
		return m_instance;
	}

	/**
	 * Holds requests that are waiting for a layout size or still loading; it is read and changed
	 * only inside the synchronized addLoadRequest, removeLoadRequest and onViewLayout.
	 */
	private List<LoadRequest> m_requests = new ArrayList();
	/**
	 * One listener object is shared by all views; it detaches itself after the first layout so
	 * each registration fires once, then passes the new size to onViewLayout.
	 */
	private View.OnLayoutChangeListener m_layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			// Removed before calling onViewLayout, so a later relayout of the same view does not
			// start another load.
			v.removeOnLayoutChangeListener(this);
			onViewLayout(v, right - left, bottom - top);
		}
	};
	private File m_cacheDir;

	/**
	 * If the cache folder cannot be created, m_cacheDir becomes null, which makes loadFromCache
	 * and saveToCache skip the disk cache entirely.
	 */
	private GraphicsManager() {
		FileManager fileManager = FileManager.getInstance();
		m_cacheDir = fileManager.getFile(CACHE_DIR);
		if(!m_cacheDir.exists())
			if(!m_cacheDir.mkdir())
				m_cacheDir = null;
	}

	public void cleanCache()
	{
		FileManager.getInstance().cleanDirectory(m_cacheDir);
	}

	/**
	 * Init means the request is waiting for a size, Loading means load() has been called, and
	 * Cancelled means a newer request for the same ImageView has superseded it.
	 */
	enum LoadRequestState {
		Init,
		Loading,
		Cancelled
	};

	public class LoadRequest {

		private LoadRequestState state = LoadRequestState.Init;

		String url = null;
		File file = null;
		/**
		 * cache() turns on saving to disk; the disk cache is looked up by a key derived from
		 * cacheId, so without a cacheId it is neither read nor written.
		 */
		boolean cache = false;
		String cacheId = null;
		ImageView.ScaleType scale = null;
		private int blurRadius = BLUR_RADIUS_NO;

		private ImageView imageView = null;
		private Target target = null;
		/**
		 * -1 means the size is not set; addLoadRequest fills it from the view, Integer.MAX_VALUE
		 * marks a wrap_content side, and 0 for both means load at source size.
		 */
		int width = -1;
		int height = -1;

		/**
		 * Created lazily by getLoadTarget and kept here, so the request holds a strong reference
		 * to the callback object for as long as it exists.
		 */
		LoadTarget loadTarget = null;

		Context context;

		LoadRequest(Context context)
		{
			this.context = context;
		}

		@Override
		protected void finalize() throws Throwable
		{
			imageView = null;
			target = null;
			loadTarget = null;
			super.finalize();
		}

		public LoadRequest from(String url)
		{
			this.url = url;
			return this;
		}

		public LoadRequest from(File file)
		{
			this.file = file;
			return this;
		}

		public LoadRequest blur(int radius)
		{
			this.blurRadius = radius;
			return this;
		}

		public LoadRequest cache()
		{
			cache = true;
			return this;
		}

		public LoadRequest cacheId(String cacheId)
		{
			this.cacheId = cacheId;
			return this;
		}

		public LoadRequest fit(int width, int height)
		{
			this.width = width;
			this.height = height;
			return this;
		}

		public LoadRequest fit(ImageView imageView)
		{
			this.imageView = imageView;
			return this;
		}

		public LoadRequest scale(ImageView.ScaleType scale)
		{
			this.scale = scale;
			return this;
		}

		/**
		 * Stores the callback, validates the source and registers the request; with no ImageView
		 * set, addLoadRequest starts loading at once.
		 */
		public void into(final Target target) throws InvalidParameterException
		{
			this.target = target;
			checkParameters();
			addLoadRequest(this);
		}


		/**
		 * Sets the view that receives the bitmap; if fit(ImageView) was called earlier, this
		 * replaces that view.
		 */
		public void into(ImageView imageView) throws InvalidParameterException
		{
			this.imageView = imageView;
			checkParameters();
			addLoadRequest(this);
		}

		synchronized LoadRequestState getState()
		{
			return state;
		}

		/**
		 * Synchronized because load results and layout callbacks read the state on other paths.
		 */
		synchronized void setState(LoadRequestState state)
		{
			this.state = state;
			switch(this.state) {
				case Loading:
					log("request loading: " + getLogName());
					break;
				case Cancelled:
					log("request cancelled: " + getLogName());
					break;
			}
		}

		LoadTarget getLoadTarget()
		{
			if(loadTarget == null)
				loadTarget = new LoadTarget();
			return loadTarget;
		}

		String getId()
		{
			if(url != null)
				return url;
			return Uri.fromFile(file).toString();
		}

		/**
		 * Replaces characters listed in the pattern with '-' and appends the size. Example:
		 * cacheId "book 12/cover" at 300x400 gives "book-12-cover_300x400", and with no positive
		 * size it gives "book-12-cover_source". The cache key therefore depends on size, so the
		 * same cacheId at another size is a separate file.
		 */
		String getCacheFileName()
		{
			String cacheFileName = cacheId.replaceAll("[#%&{}\\\\<>*?/ $!'\":@|]", "-");
			if(width > 0 && height > 0)
				cacheFileName += String.format("_%dx%d", width, height);
			else
				cacheFileName += "_source";
			return cacheFileName;
		}

		String getLogName()
		{
			return cacheId + String.format(" - %dx%d", width, height);
		}

		/**
		 * Adapts Picasso callbacks to processLoadedBitmap; on failure it passes a null bitmap and
		 * assumes DISK when a file was the source, otherwise NETWORK.
		 */
		class LoadTarget implements Target {

			@Override
			public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
				processLoadedBitmap(bitmap, from);
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				processLoadedBitmap(null, file != null ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				if(target != null)
					target.onPrepareLoad(placeHolderDrawable);
			}
		};

		/**
		 * Throws only when all three hold: url is null or empty, file is null, missing or a
		 * directory, and cache() was set with a null or empty cacheId.
		 */
		private void checkParameters() throws InvalidParameterException
		{
			if(url == null || url.isEmpty())
				if(file == null || !file.exists() || file.isDirectory()) {
					if(cache) {
						if(cacheId == null || cacheId.isEmpty())
							throw new InvalidParameterException("Undefined 'from' parameter");
					}
				}
		}

		/**
		 * A non-null bitmap is written to the disk cache before the cancel check, so even a
		 * superseded load fills the cache. Blurring runs in doInBackground, and delivery happens
		 * in onPostExecute on the main thread. A null bitmap reports failure only to a Target, not
		 * to an ImageView, and only if the request was not cancelled.
		 */
		void processLoadedBitmap(Bitmap bitmap, final Picasso.LoadedFrom from)
		{
			if(bitmap != null) {
				if(cache)
					saveToCache(this, bitmap);
				if(getState() != LoadRequestState.Cancelled) {
					if(blurRadius > 0) {
						final Bitmap finalBitmap = bitmap;
						new AsyncTask<Void, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground(Void... params)
							{
								return ImageUtils.blur(context, finalBitmap, blurRadius);
							}

							@Override
							protected void onPostExecute(Bitmap bitmap)
							{
								super.onPostExecute(bitmap);
								deliverBitmap(bitmap, from);
							}
						}.execute();
					} else {
						deliverBitmap(bitmap, from);
					}
				} else
					removeLoadRequest(this);
			} else {
				if (getState() != LoadRequestState.Cancelled) {
					log("!!! load error: " + getLogName());
					if (target != null)
						target.onBitmapFailed(null, null);
				}
				removeLoadRequest(this);
			}
		}

		/**
		 * A Target takes precedence; the ImageView is used only when no Target was given. The
		 * request leaves the list once it has been delivered.
		 */
		private void deliverBitmap(final Bitmap bitmap, final Picasso.LoadedFrom from)
		{
			switch(from)
			{
				case DISK:
					log("... loaded from disk: " + getLogName());
					break;
				case NETWORK:
					log("... loaded from network: " + getLogName());
					break;
			}
			if(target != null)
				target.onBitmapLoaded(bitmap, from);
			else
				imageView.setImageBitmap(bitmap);
			removeLoadRequest(this);
		}
	}

	/**
	 * LoadRequest is an inner class, so it must be created on the singleton, whose list and cache
	 * it uses.
	 */
	public static LoadRequest with(Context context)
	{
		return GraphicsManager.getInstance().new LoadRequest(context);
	}

	/**
	 * Sets Loading first so that addLoadRequest and onViewLayout no longer treat the request as
	 * waiting. A cache hit returns without involving Picasso.
	 */
	private void load(LoadRequest request)
	{
		request.setState(LoadRequestState.Loading);
		if(!loadFromCache(request)) {
			try {
				Picasso picasso = Picasso.get();
				RequestCreator requestCreator;
				if(request.file != null) {
					log("=== load from file: " + request.getLogName());
					requestCreator = picasso.load(request.file);
				} else {
					log("--- load from url: " + request.getLogName());
					requestCreator = picasso.load(request.url);
				}
				// Resizes only when both sides are positive, so the 0x0 wrap_content case loads at
				// full size. Only CENTER_INSIDE selects centerInside; any other scale, including
				// null, crops.
				if(request.width > 0 && request.height > 0) {
					requestCreator.resize(request.width, request.height);
					if(request.scale == ImageView.ScaleType.CENTER_INSIDE)
						requestCreator.centerInside();
					else
						requestCreator.centerCrop();
				}
				// NO_CACHE and NO_STORE make Picasso neither read from nor write to its memory
				// cache; repeat loads rely on the disk cache here instead.
				requestCreator
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into(request.getLoadTarget());
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				// Routes a rejected request into the same failure path as a failed download.
				request.getLoadTarget().onBitmapFailed(ex, null);
			}
		} else
			log("### load from cache: " + request.getLogName());
	}

	/**
	 * Returns true as soon as a matching file exists and its decoding has been scheduled. A decode
	 * error or out-of-memory yields null, which goes to the failure path and does not fall back to
	 * Picasso.
	 */
	private boolean loadFromCache(final LoadRequest request)
	{
		if(m_cacheDir != null && request.cacheId != null) {
			final File cacheFile = new File(m_cacheDir, request.getCacheFileName() + ".jpg");
			if(cacheFile.exists()) {
				new AsyncTask<File, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(File... files)
					{
						try {
							return BitmapFactory.decodeFile(files[0].getPath());
						} catch (IllegalArgumentException ex) {
							log("!!! load error: " + request.getLogName());
							ex.printStackTrace();
						} catch(OutOfMemoryError oome) {
							oome.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Bitmap bitmap)
					{
						super.onPostExecute(bitmap);
						request.processLoadedBitmap(bitmap, Picasso.LoadedFrom.DISK);
					}
				}.execute(cacheFile);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes only if no file exists yet, so the first bitmap stored under a key is kept.
	 * Compression at JPEG_QUALITY runs on a background thread, and a failed write deletes the
	 * partial file.
	 */
	private void saveToCache(final LoadRequest request, final Bitmap bitmap)
	{
		if(m_cacheDir != null && request.cacheId != null) {
			final File file = new File(m_cacheDir, request.getCacheFileName() + ".jpg");
			if(!file.exists()) {
				new AsyncTask<Bitmap, Void, File>() {
					@Override
					protected File doInBackground(Bitmap... bitmaps)
					{
						try {
							FileOutputStream fos = new FileOutputStream(file);
							bitmaps[0].compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
							fos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
							file.delete();
						}
						return file;
					}

					@Override
					protected void onPostExecute(File file)
					{
						super.onPostExecute(file);
					}
				}.execute(bitmap);
			}
		}
	}

	/**
	 * Applies the measured size to the first request for this view that is still in Init. A
	 * wrap_content width is checked before height and becomes Integer.MAX_VALUE with
	 * CENTER_INSIDE, so only the other side limits the resize.
	 */
	private synchronized void onViewLayout(View view, int width, int height)
	{
		for(LoadRequest request : m_requests)
			if(request.imageView == view &&
					request.getState() == LoadRequestState.Init) {
				request.width = width;
				request.height = height;
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					request.width = Integer.MAX_VALUE;
					request.scale = ImageView.ScaleType.CENTER_INSIDE;
				} else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
					request.height = Integer.MAX_VALUE;
					request.scale = ImageView.ScaleType.CENTER_INSIDE;
				}
				load(request);
				break;
			}
	}

	private synchronized boolean addLoadRequest(final LoadRequest request)
	{
		// At most one earlier request per view is cancelled. One still in Init is removed from the
		// list because no load callback will come for it. One in Loading stays listed until its
		// result arrives and is discarded.
		if(request.imageView != null)
			for(LoadRequest r : m_requests)
				if(request.imageView == r.imageView)
				{
					LoadRequestState state = r.getState();
					if(state == LoadRequestState.Cancelled)
						continue;
					if(state == LoadRequestState.Init)
						m_requests.remove(r);
					r.setState(LoadRequestState.Cancelled);
					break;
				}
		boolean result = m_requests.add(request);
		if(result) {
			log("load request added: " + request.getLogName() + "  count: " + String.valueOf(m_requests.size()));
			// Size comes from layout params when they are fixed, otherwise from the view's current
			// size. Example: width 200 and height wrap_content on a view not yet laid out gives
			// height 0, so height becomes MAX_VALUE with CENTER_INSIDE and the load starts now.
			if(request.imageView != null) {
				ViewGroup.LayoutParams layoutParams = request.imageView.getLayoutParams();
				if(request.width < 0)
					request.width = layoutParams.width > 0 ? layoutParams.width :
						request.imageView.getWidth();
				if(request.height < 0)
					request.height = layoutParams.height > 0 ? layoutParams.height :
						request.imageView.getHeight();
				if(request.width > 0) {
					if(request.height > 0)
						load(request);
					else
						if(layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
							request.imageView.addOnLayoutChangeListener(m_layoutChangeListener);
						else {
							request.height = Integer.MAX_VALUE;
							request.scale = ImageView.ScaleType.CENTER_INSIDE;
							load(request);
						}
				} else if(request.height > 0) {
					if(layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
						request.imageView.addOnLayoutChangeListener(m_layoutChangeListener);
					else {
						request.width = Integer.MAX_VALUE;
						request.scale = ImageView.ScaleType.CENTER_INSIDE;
						load(request);
					}
				} else
					if(layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT &&
						layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
						request.width = 0;
						request.height = 0;
						request.scale = null;
						load(request);
					} else
						request.imageView.addOnLayoutChangeListener(m_layoutChangeListener);
			} else
				load(request);
		}
		return result;
	}

	/**
	 * Logs only when the request was actually present, so a repeated removal is silent.
	 */
	private synchronized void removeLoadRequest(final LoadRequest request)
	{
		if(m_requests.remove(request))
			log("load request removed: " + request.getLogName() + "  count: " + String.valueOf(m_requests.size()));
	}

	private void log(String message)
	{
		if(LOG)
			Log.d(TAG, message);
	}
}
