/*
 * Stores, looks up and deletes Application rows through the inherited m_dbHelper, wrapping the
 * whole table in an ApplicationArray.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDbHelper extends WrapperDbHelper {

    public Application get(Application application) {

        return m_dbHelper.get(Application.class, application);
    }

    public void set(Application application) {

        m_dbHelper.set(Application.class, application);
    }

    public boolean delete(Application application) {

        return m_dbHelper.delete(Application.class, application);
    }

    /**
     * A null list from the helper is replaced by an empty one, so an ApplicationArray is always
     * returned, possibly empty.
     */
    public ApplicationArray getAll() {

        List<Application> list = m_dbHelper.getAll(Application.class);
        if (list == null) {

            list = new ArrayList<>();
        }
        return new ApplicationArray(list);
    }
}
