/*
 * Provides the shared sync step for tasks that mirror a remote list into a local table. It reads
 * the local list and loads a fresh list from a file, or from Firebase if the engine allows it. It
 * then deletes stale objects, merges or adds the loaded ones and saves each one. Subclasses supply
 * the type-specific pieces through abstract hooks. The event is always built from the local list,
 * so it reflects stored content even when the task fails or is unnecessary.
 */
package com.torbetia.alexandrov.library.data.task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTask;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.DbObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class DbObjectArrayDownloadTask<O extends DbObject, A extends ArrayList<O>> extends DataTask {
	/**
	 * Stays -1 until a loaded list is about to be applied.
	 */
	private int	m_dbVersion	= -1;

	protected DbObjectArrayDownloadTask(DataEngine engine, DataTaskData data) {
		super(engine, data);
	}

	@Override
	protected Event doInBackground(Void... voids) {
		// Read first so that the event can be built from it on every path.
		A dbArray = getAll();
		if (isDownloadNecessary()) {
			A loadedArray = loadFromFile();
			// The file source takes precedence; Firebase is tried only when the file yields
			// nothing and this content type is allowed.
			if (loadedArray == null && m_engine.isDownloadFirebaseDbAllowed(getContentType()))
				loadedArray = loadFromFirebase(dbArray);

			if (loadedArray != null) {
				preProcess(loadedArray);

				// Read once, so every newly added object and the saved version share the same
				// value.
				m_dbVersion = getLoadingDbVersion();

				// delete objects that is not newly obtained
				for (int i = 0; i < dbArray.size() && !isCancelled(); i++) {
					O object = dbArray.get(i);
					// indexOf matches by equals, so a stale object is one with no equal in the
					// loaded list.
					if (loadedArray.indexOf(object) < 0) {
						if (isObjectDeletable(object)) {
							dbArray.remove(i);
							deleteObject(object);
							// Steps back because the removal shifts the next element into index i.
							// For example, with [a, b, c] and b stale, i returns to 1 and c is
							// checked next.
							--i;
						}
					}
				}

				// download or update objects which are newly obtained
				for (O objectFromNet : loadedArray) {
					if (isCancelled())
						break;
					int indexInDbArray = dbArray.indexOf(objectFromNet);
					if (indexInDbArray >= 0) {
						// The loaded object takes in the stored copy's data and then replaces it,
						// so the list keeps the loaded instance.
						objectFromNet.merge(dbArray.get(indexInDbArray));
						dbArray.set(indexInDbArray, objectFromNet);
					}
					else {
						// Only objects new to the table get the current loading version.
						objectFromNet.setDbVersion(m_dbVersion);
						dbArray.add(objectFromNet);
					}
					saveObject(objectFromNet);
				}
				saveLoadedDbVersion(m_dbVersion);

				m_data.setTaskResult(DataTaskData.TaskResult.Success);
			}
			else
				m_data.setTaskResult(DataTaskData.TaskResult.Fail);
		}
		else
			m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);

		return createEvent(dbArray);
	}

	private A loadFromFirebase(A dbArray) {
		// Mutable holder, needed because the anonymous listeners can capture only effectively
		// final locals.
		class FinalVars {
			A     array = null;
			Timer timer = null;
		}
		final FinalVars finalArray = new FinalVars();
		// stop waiting after a timeout when the connection is lost
		final ValueEventListener valueEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// After a disconnect, a timer ends the wait three seconds later with whatever
				// array is set, possibly still null, so the task fails. A reconnect cancels that
				// timer.
				boolean connected = dataSnapshot.getValue(Boolean.class);
				if (connected) {
					if (finalArray.timer != null) finalArray.timer.cancel();
				}
				else {
					finalArray.timer = new Timer();
					finalArray.timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								notifyLoaded();
							}
							catch (InterruptedException e) {
								// do nothing
							}
						}
					}, TimeUnit.SECONDS.toMillis(3));
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				System.err.println("firebase listener was cancelled");
			}
		};

		FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(valueEventListener);
		final ValueEventListener updateAdListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// create an object for each child snapshot, then notify the waiting task
				finalArray.array = (A) dbArray.clone();
				finalArray.array.clear();
				for (DataSnapshot dataSnapshotNode : dataSnapshot.getChildren()) {
					if (isCancelled())
						break;
					// Leaf children are skipped; only nodes that have their own children become
					// objects.
					if (dataSnapshotNode.hasChildren()) {
						O object = createObject(dataSnapshotNode);
						finalArray.array.add(object);
					}
				}
				try {
					notifyLoaded();
				}
				catch (InterruptedException e) {
					// do nothing
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				// A cancelled read ends the wait without setting the array.
				try {
					notifyLoaded();
				}
				catch (InterruptedException e) {
					// do nothing
				}
			}
		};
		// A single-value read fires once, so one of the two callbacks ends the wait.
		getFirebaseReference().addListenerForSingleValueEvent(updateAdListener);

		try {
			// Waits until one of the listeners calls notifyLoaded.
			waitLoaded();
		}
		catch (InterruptedException e) {
			// do nothing
		}

		// The connection listener and the timer are removed after the wait, so neither keeps
		// running past this call.
		FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(valueEventListener);
		if (finalArray.timer != null) finalArray.timer.cancel();

		return finalArray.array;
	}

	protected abstract A loadFromFile();

	@Override
	public boolean isNetworkRequired() {
		// The network is needed only when the engine allows Firebase for this content type.
		return m_engine.isDownloadFirebaseDbAllowed(getContentType());
	}

	@Override
	public boolean isBlockingTask(DataTask with) {
		// Returns true for file-database and app-info download tasks; the app-info task supplies
		// the cached info that the versions are read from.
		switch (with.getTaskType()) {
			case DownloadFileDb:
			case DownloadAppInfo:
				return true;
			default:
				return false;
		}
	}

	protected abstract ContentType getContentType();

	protected abstract DatabaseReference getFirebaseReference();

	protected abstract int getLoadingDbVersion();

	protected abstract Event createEvent(A dbArray);
	protected abstract A getAll();

	protected abstract O createObject(DataSnapshot dataSnapshotNode);
	protected abstract boolean isObjectDeletable(O object);
	/**
	 * Optional hook run on the loaded list before the comparison; the default does nothing.
	 */
	protected void preProcess(A loadedArray) {

	}
	protected abstract void deleteObject(O object);

	protected abstract void saveObject(O object);
	protected abstract void saveLoadedDbVersion(int dbVersion);

	/**
	 * Identifies the content kind passed to the engine's Firebase permission check.
	 */
	public enum ContentType {
		Ad, Application, BookInfo
	}
}
