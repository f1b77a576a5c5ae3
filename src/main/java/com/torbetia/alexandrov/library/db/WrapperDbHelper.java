package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.LibraryApplication;

class WrapperDbHelper {
    /**
     * Taken from the application singleton when the wrapper is built; getDbHelper makes a new
     * helper for each wrapper, which finalize closes.
     */
    final DbHelper m_dbHelper = LibraryApplication.getInstance().getDbHelper();

    @Override
    protected void finalize() throws Throwable {
        m_dbHelper.close();
        super.finalize();
    }
}
