/*
 * Stores, looks up and deletes Ad rows through the inherited m_dbHelper.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.data.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdDbHelper extends WrapperDbHelper {

    public Ad get(Ad ad) {

        return m_dbHelper.get(Ad.class, ad);
    }

    public void set(Ad ad) {

        m_dbHelper.set(Ad.class, ad);
    }
    public boolean delete(Ad ad) {

        return m_dbHelper.delete(Ad.class, ad);
    }

    /**
     * Never returns null: a null list from the helper becomes an empty one, and a new ArrayList is
     * returned each time.
     */
    public ArrayList<Ad> getAll() {

        List<Ad> list = m_dbHelper.getAll(Ad.class);
        if (list == null) {

            list = new ArrayList<>();
        }
        return new ArrayList<Ad>(list);
    }
}
