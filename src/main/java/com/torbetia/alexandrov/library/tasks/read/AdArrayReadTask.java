/*
 * Loads every stored ad on a background thread through the base read task and delivers the list to
 * a listener on the main thread; the helper is created in the constructor and only queried in
 * getAll.
 */
package com.torbetia.alexandrov.library.tasks.read;

import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.model.data.Ad;

import java.util.ArrayList;

public class AdArrayReadTask extends DbObjectArrayReadTask<Ad, ArrayList<Ad>> {

    private AdDbHelper m_adDbHelper;

    private IAdArrayReadListener m_listener;

    public AdArrayReadTask(IAdArrayReadListener l) {
        m_listener = l;

        m_adDbHelper = new AdDbHelper();
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onPostExecute(ArrayList<Ad> handheldAds) {
        super.onPostExecute(handheldAds);

        // Runs on the main thread with whatever getAll returned; the listener is not null-checked,
        // so one must be supplied.
        m_listener.onAdArrayRead(handheldAds);
    }

    @Override
    protected ArrayList<Ad> getAll() {
        return m_adDbHelper.getAll();
    }

    // ===========================================================
    // Innerclasses and Interfaces
    // ===========================================================

    public interface IAdArrayReadListener {

        public void onAdArrayRead(ArrayList<Ad> array);
    }
}
