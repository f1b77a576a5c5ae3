/*
 * Specialises the generic array sync for ads. Records come from the Firebase "ads" node and become
 * Ad objects with no flags set. They are kept in the local ad table through AdDbHelper. A new or
 * updated ad is written to the table only after AdUtils.downloadAd reports success. Every ad
 * counts as deletable, so any ad missing from the loaded list is removed. The loading version
 * comes from the app info cached by the app-info task.
 */
package com.torbetia.alexandrov.library.data.task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.events.AdEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.FirebaseAd;
import com.torbetia.alexandrov.library.utils.AdUtils;

import java.util.ArrayList;

public abstract class AdArrayDownloadTask extends DbObjectArrayDownloadTask<Ad, ArrayList<Ad>> {
	/**
	 * Used by both getAll and saveObject, so the list that is compared and the rows that are
	 * written go through one helper.
	 */
	protected AdDbHelper	m_adDbHelper	= new AdDbHelper();

	public AdArrayDownloadTask(DataEngine engine, DataTaskData data) {
		super(engine, data);
	}

	@Override
	protected ContentType getContentType() {
		return ContentType.Ad;
	}

	@Override
	protected DatabaseReference getFirebaseReference() {
		return FirebaseDatabase.getInstance().getReference("ads");
	}

	@Override
	protected int getLoadingDbVersion() {
		// Reads the moreApps field of the cached app info, or returns -1 when no app info is
		// stored, for example after a failed app-info download removed it.
		LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();
		AppInfo info = manager.getObject("app_info", AppInfo.class);
		if (info != null)
			return info.dbVersion.moreApps;
		else
			return -1;
	}

	@Override
	protected void saveLoadedDbVersion(int dbVersion) {
		// Stored under its own settings key, separate from the applications version.
		LibraryApplication.getInstance().getSettingsManager().set("db_version_ads", dbVersion);
	}

	@Override
	protected Event createEvent(ArrayList<Ad> books) {
		// The event carries only the task data; the ad list passed in is not read.
		return new AdEvent(m_data);
	}

	@Override
	protected ArrayList<Ad> getAll() {
		return m_adDbHelper.getAll();
	}

	@Override
	protected Ad createObject(DataSnapshot dataSnapshotNode) {
		FirebaseAd firebaseAd = dataSnapshotNode.getValue(FirebaseAd.class);
		return createAd(firebaseAd);
	}

	@Override
	protected void deleteObject(Ad ad) {
		AdUtils.deleteAd(ad);
	}

	@Override
	protected void saveObject(Ad ad) {
		// 1. download ad
		// 2. on success put object in DB
		if (AdUtils.downloadAd(ad))
			m_adDbHelper.set(ad);
	}

	protected Ad createAd(FirebaseAd firebaseAd) {
		Ad ad = new Ad();
		// Only the link and the cover come from the remote record.
		ad.link = firebaseAd.url;
		ad.urlCover = firebaseAd.cover;
		// Flags start at none for every freshly built ad.
		ad.flags = Ad.Flags.none.toInt();
		return ad;
	}

	@Override
	protected boolean isObjectDeletable(Ad ad) {
		return true;
	}
}
