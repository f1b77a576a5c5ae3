/*
 * Fetches app info as JSON from a fixed URL when the engine says it is needed, and caches it in
 * settings under "app_info". A read or parse failure leaves the value null. Subclasses may adjust
 * the value through loadNewAppInfo before it is stored. A null outcome removes the cached entry
 * and gives Fail; otherwise the result is Success, and Unnecessary when no download is needed. The
 * array tasks read this cached entry for their loading version.
 */
package com.torbetia.alexandrov.library.data.task;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTask;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.HttpUtils;
import com.torbetia.alexandrov.library.utils.SingletonGson;

public abstract class AppInfoDownloadTask extends DataTask {
	String	url;

	public AppInfoDownloadTask(DataEngine engine, DataTaskData data, String url) {
		super(engine, data);
		this.url = url;
	}

	@Override
	protected Event doInBackground(Void... voids) {
		if (isDownloadNecessary()) {
			AppInfo info = null;
			String string = HttpUtils.readHttp(url);
			// An empty or null response skips parsing and leaves info null, so the task fails.
			if (!TextUtils.isEmpty(string)) {
				try {
					JsonElement jsonElement = new JsonParser().parse(string);
					info = SingletonGson.getInstance().fromJson(jsonElement, AppInfo.class);
				}
				catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			AppInfo loadedInfo = loadNewAppInfo(info);

			LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();
			if (loadedInfo != null) {
				manager.setObject("app_info", loadedInfo);
				m_data.setTaskResult(DataTaskData.TaskResult.Success);
			}
			else {
				// With the entry removed, the array tasks find no app info and use -1 as their
				// loading version.
				manager.remove("app_info");
				m_data.setTaskResult(DataTaskData.TaskResult.Fail);
			}
		}
		else
			m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);

		return new Event(m_data);
	}

	@Override
	protected boolean isDownloadNecessary() {
		return DataEngine.isAppInfoDownloadNecessary();
	}

	@Override
	public boolean isBlockingTask(DataTask with) {
		// Never reports blocking on any other task.
		return false;
	}

	@Override
	public boolean isNetworkRequired() {
		return true;
	}

	/**
	 * Hook for subclasses; the default returns the parsed value unchanged, which may be null.
	 */
	protected AppInfo loadNewAppInfo(AppInfo loadedInfo) {
		return loadedInfo;
	}
}
