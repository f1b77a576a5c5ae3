/*
 * Base RecyclerView adapter that keeps weak references to the holders it has bound, so setBooks
 * and refreshBook can reach the holders on screen without keeping them alive. Holders enter the
 * list on bind and leave it on recycle. After the first layout it calls the calculate hook and, if
 * that reports a change, schedules a full redraw.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.adapters.holders.ListViewHolder;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ListAdapter<T extends ListViewHolder> extends RecyclerView.Adapter<T> {

	protected abstract class ViewHolderEnumerateCallback {
		public abstract void enumerate(int position, ListViewHolder viewHolder);
	}

	protected Context m_context = null;
	private ArrayList<WeakReference<ListViewHolder>> m_holders = new ArrayList<>();

	ListAdapter(Context context) {
		this.m_context = context;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		// The listener removes itself at once, so calculate runs only for the first layout after
		// attaching. The redraw is posted to a Handler so it runs after the layout callback
		// returns rather than inside it.
		recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				view.removeOnLayoutChangeListener(this);
				if (calculate(view, left, top, right, bottom)) {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(T viewHolder, int position) {
		addLibraryViewHolder(viewHolder);
	}

	@Override
	public void onViewRecycled(T viewHolder) {
		super.onViewRecycled(viewHolder);
		removeLibraryViewHolder(viewHolder);
	}

	protected boolean calculate(View view, int left, int top, int right, int bottom) {
		return false;
	}

	/**
	 * Empty here; setBooks calls it for each tracked holder.
	 */
	void bindViewHolder(int index, ListViewHolder viewHolder) {

	}

	public void setBooks(BookInfoArray books) {
		enumerateViewHolders(new ViewHolderEnumerateCallback() {
			@Override
			public void enumerate(int position, ListViewHolder viewHolder) {
				bindViewHolder(position, viewHolder);
			}
		});
		notifyDataSetChanged();
	}

	public void refreshBook(final BookInfo book_info) {
		enumerateViewHolders(new ViewHolderEnumerateCallback() {
			@Override
			public void enumerate(int position, ListViewHolder viewHolder) {
				viewHolder.refreshBook(book_info);
			}
		});
	}

	private void addLibraryViewHolder(ListViewHolder viewHolder) {
		checkAliveHolders();
		for (WeakReference<ListViewHolder> pair : m_holders) {
			if (pair.get() == viewHolder) return;
		}
		m_holders.add(new WeakReference<ListViewHolder>(viewHolder));
	}

	private void removeLibraryViewHolder(ListViewHolder viewHolder) {
		checkAliveHolders();
		for (WeakReference<ListViewHolder> pair : m_holders) {
			if (pair.get() == viewHolder) {
				// Returning straight after the removal keeps the for-each iterator from advancing
				// over a changed list.
				m_holders.remove(pair);
				return;
			}
		}
	}

	private void enumerateViewHolders(ViewHolderEnumerateCallback callback) {
		checkAliveHolders();
		// The position passed to the callback is the index in the tracked list, not the adapter
		// position.
		for (int i = 0; i < m_holders.size(); ++i) {
			ListViewHolder viewHolder = m_holders.get(i).get();
			if (viewHolder == null) continue;
			callback.enumerate(i, viewHolder);
		}
	}

	private void checkAliveHolders() {
		for (int i = 0; i < m_holders.size(); ++i) {
			WeakReference<ListViewHolder> libraryViewHolder = m_holders.get(i);
			if (libraryViewHolder.get() != null) continue;
			m_holders.remove(libraryViewHolder);
			// Stepping back re-checks the element that slid into this slot. With [A, cleared, B]
			// the index returns to 1, so B is still examined.
			--i;
		}
	}
}
