/*
 * Plain container of string-keyed maps for ads, apps, books and fanfics, with a separate version
 * number for each of the two book maps.
 */
package com.torbetia.alexandrov.app.model.data;

import com.torbetia.alexandrov.library.model.data.FirebaseAd;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;

import java.util.HashMap;

public class FileDb {

	public HashMap<String, FirebaseAd> ads;
	public HashMap<String, FirebaseApplication> apps;

	public HashMap<String, FirebaseBookInfo> books;
	public int booksVersion;

	public HashMap<String, FirebaseBookInfo> fanfics;
	public int fanficsVersion;
}
