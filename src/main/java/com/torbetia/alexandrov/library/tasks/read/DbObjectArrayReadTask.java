/*
 * Base for tasks that load a whole list of database objects: doInBackground runs the subclass's
 * getAll on the worker thread, and the subclass's onPostExecute receives that list on the main
 * thread.
 */
package com.torbetia.alexandrov.library.tasks.read;

import android.os.AsyncTask;

import com.torbetia.alexandrov.library.model.data.DbObject;

import java.util.ArrayList;

public abstract class DbObjectArrayReadTask<O extends DbObject, A extends ArrayList<O>> extends AsyncTask<Void, Void, A> {

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected A doInBackground(Void... params) {

        return getAll();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    protected abstract A getAll();
}
