/*
 * Reads all stored applications off the main thread, as the base task's doInBackground calls
 * getAll on the helper built in the constructor, then passes the resulting ApplicationArray to the
 * listener on the main thread.
 */
package com.torbetia.alexandrov.library.tasks.read;

import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

public class ApplicationArrayReadTask extends DbObjectArrayReadTask<Application, ApplicationArray> {

    private ApplicationDbHelper m_appDbHelper;

    private IApplicationArrayReadListener m_listener;

    public ApplicationArrayReadTask(IApplicationArrayReadListener l) {
        m_listener = l;

        m_appDbHelper = new ApplicationDbHelper();
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onPostExecute(ApplicationArray applications) {
        super.onPostExecute(applications);

        // The listener must be non-null, since it is called without a check; the array is passed
        // on exactly as the helper returned it.
        m_listener.onApplicationArrayRead(applications);
    }

    @Override
    protected ApplicationArray getAll() {
        return m_appDbHelper.getAll();
    }

    // ===========================================================
    // Innerclasses and Interfaces
    // ===========================================================

    public interface IApplicationArrayReadListener {

        public void onApplicationArrayRead(ApplicationArray array);
    }
}
