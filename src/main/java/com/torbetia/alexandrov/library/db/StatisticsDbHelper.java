/*
 * Forwards get, set and delete of Statistics records to the inherited generic database helper,
 * passing Statistics.class as the record type.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.Statistics;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDbHelper extends WrapperDbHelper {
    public Statistics get(Statistics statistics) {
        return m_dbHelper.get(Statistics.class, statistics);
    }

    public void set(Statistics statistics) {
        m_dbHelper.set(Statistics.class, statistics);
    }

    public boolean delete(Statistics statistics) {
        return m_dbHelper.delete(Statistics.class, statistics);
    }

    public List<Statistics> getAll() {
        List<Statistics> statistics = m_dbHelper.getAll(Statistics.class);
        // A null result from the helper becomes an empty list, so callers can iterate without a
        // null check.
        return statistics != null ? statistics : new ArrayList<Statistics>();
    }
}
