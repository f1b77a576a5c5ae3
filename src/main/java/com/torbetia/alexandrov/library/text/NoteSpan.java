package com.torbetia.alexandrov.library.text;

import android.text.style.ClickableSpan;
import android.view.View;

import com.torbetia.alexandrov.fb2.referance.NoteReference;

/**
 * Clickable span that forwards taps on a book note to a listener, passing the note reference it
 * was built with.
 */
public class NoteSpan extends ClickableSpan {
	// ===========================================================
	// Fields
	// ===========================================================

	private NoteReference noteRef;

	/**
	 * Clicks are ignored until a listener is set.
	 */
	private OnNoteClickListener m_listener = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NoteSpan(NoteReference noteRef) {
		this.noteRef = noteRef;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onClick(View widget) {
		if (m_listener != null) {
			m_listener.onNoteClick(noteRef);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public NoteReference getNoteReference() {
		// Used by SpannedSerializer to write the reference out, so it must stay serializable.
		return noteRef;
	}

	public void setOnNoteClickListener(OnNoteClickListener l) {
		m_listener = l;
	}

	// ===========================================================
	// Innerclasses and Interfaces
	// ===========================================================

	/** Implement this interface if you want to get a call */
	public interface OnNoteClickListener {
		/**
		 * This method gets called when user clicks on some book note
		 * 
		 * @param noteRef Referance to the note
		 */
		public void onNoteClick(NoteReference noteRef);
	}
}
