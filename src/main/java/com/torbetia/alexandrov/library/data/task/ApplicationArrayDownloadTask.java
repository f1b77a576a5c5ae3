/*
 * Specialises the generic array sync for the list of other applications. Entries come from the
 * Firebase "apps" node and are kept in the local table through ApplicationDbHelper. Before each
 * entry is saved, its url is checked as an installed package name, and the installed flag is set
 * if that package is found. The resulting event reports whether any stored application is both not
 * viewed and not installed. Every entry counts as deletable when it disappears from the loaded
 * list.
 */
package com.torbetia.alexandrov.library.data.task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;
import com.torbetia.alexandrov.library.utils.SoftUtils;

public abstract class ApplicationArrayDownloadTask extends DbObjectArrayDownloadTask<Application, ApplicationArray> {
	/**
	 * Shared by getAll, deleteObject and saveObject, so every table access goes through one
	 * helper.
	 */
	protected ApplicationDbHelper	m_appDbHelper	= new ApplicationDbHelper();

	public ApplicationArrayDownloadTask(DataEngine engine, DataTaskData data) {
		super(engine, data);
	}

	@Override
	protected ContentType getContentType() {
		return DbObjectArrayDownloadTask.ContentType.Application;
	}

	@Override
	protected DatabaseReference getFirebaseReference() {
		return FirebaseDatabase.getInstance().getReference("apps");
	}

	@Override
	protected int getLoadingDbVersion() {
		// Reads the moreApps field of the cached app info, or returns -1 when no app info is
		// stored.
		LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();
		AppInfo info = manager.getObject("app_info", AppInfo.class);
		if (info != null)
			return info.dbVersion.moreApps;
		else
			return -1;
	}

	@Override
	protected void saveLoadedDbVersion(int dbVersion) {
		// Stored under its own key, "db_version_apps".
		LibraryApplication.getInstance().getSettingsManager().set("db_version_apps", dbVersion);
	}

	@Override
	protected Event createEvent(ApplicationArray applications) {
		boolean hasNewItems = false;
		// Scans the local list after the sync. The first entry that is neither viewed nor
		// installed sets the flag and ends the loop. For example, entries (viewed, not installed)
		// and (not viewed, not installed) give true at the second entry.
		for (Application application : applications) {
			if (!application.isViewed() && !application.isInstalled()) {
				hasNewItems = true;
				break;
			}
		}
		return new ApplicationEvent(m_data, hasNewItems);
	}

	@Override
	protected ApplicationArray getAll() {
		return m_appDbHelper.getAll();
	}

	@Override
	protected Application createObject(DataSnapshot dataSnapshotNode) {
		FirebaseApplication firebaseApplication = dataSnapshotNode.getValue(FirebaseApplication.class);
		return createApplication(firebaseApplication);
	}

	@Override
	protected void deleteObject(Application application) {
		m_appDbHelper.delete(application);
	}

	@Override
	protected void saveObject(Application application) {
		// 1. if application is installed - set INSTALLED flag
		// 2. put object in DB
		if (SoftUtils.isPackageInstalled(m_engine.getContext(), application.url))
			application.setInstalled();
		// The entry is written whether or not the package was found.
		m_appDbHelper.set(application);
	}

	protected Application createApplication(FirebaseApplication firebaseApplication) {
		Application application = new Application();
		application.url = firebaseApplication.url;
		application.name = firebaseApplication.name;
		application.cover = firebaseApplication.cover;
		application.desc = firebaseApplication.desc;
		// New objects start with no viewed or installed flag; saveObject may then add the
		// installed one.
		application.flags = Application.Flags.none.toInt();
		return application;
	}

	@Override
	protected boolean isObjectDeletable(Application application) {
		return true;
	}
}
