/*
 * Compile-time switches for the database download sources: HTTP and file are on, while storage,
 * FTP, each Firebase variant and OPDS are off.
 */
package com.torbetia.alexandrov.app;

public class LibraryDefines {
    public static final boolean DOWNLOAD_DB_HTTP_ALLOWED = true;
    public static final boolean DOWNLOAD_DB_STORAGE_ALLOWED = false;
    public static final boolean DOWNLOAD_DB_FILE_ALLOWED = true;
    public static final boolean DOWNLOAD_DB_FTP_ALLOWED = false;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_APP = false;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_BOOK = false;
    public static final boolean DOWNLOAD_DB_FIREBASE_ALLOWED_AD = false;

    public static final boolean DOWNLOAD_OPDS_ALLOWED = false;
}
