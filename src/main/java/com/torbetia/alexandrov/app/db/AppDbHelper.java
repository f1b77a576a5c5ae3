/*
 * Configures the app's SQLite database through the base helper with a fixed file name and schema
 * version 4, and reports that same name from getDbFileName. An upgrade from version 3 runs
 * migrateTagGenre; every other upgrade goes to the base class.
 */
package com.torbetia.alexandrov.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.torbetia.alexandrov.library.db.DbHelper;

public class AppDbHelper extends DbHelper {

	private static final int DATABASE_VERSION = 4;
	protected static final String DATABASE_NAME = "database.db";

	public AppDbHelper(Context context) {
		super(context, AppDbHelper.DATABASE_NAME, AppDbHelper.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		super.onCreate(database, connectionSource);
	}

	@Override
	public String getDbFileName() {
		return AppDbHelper.DATABASE_NAME;
	}

	@Override
	public void upgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Coming from version 3, only the tag/genre migration runs and the base upgrade is
		// skipped.
		if (oldVersion == 3) {
			migrateTagGenre(database, connectionSource);
		} else {
			super.upgrade(database, connectionSource, oldVersion, newVersion);
		}
	}
}
