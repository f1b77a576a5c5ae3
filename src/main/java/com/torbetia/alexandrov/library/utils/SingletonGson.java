package com.torbetia.alexandrov.library.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app (settings objects, app info, file db, API bodies). It reads and writes
 * every field, marked with @Expose or not: AppInfo's top-level fields carry no @Expose.
 */
public class SingletonGson {
    private static Gson m_instance;

    /**
     * Synchronized so that first calls from several threads create only one Gson.
     */
    public static synchronized Gson getInstance() {
        if (m_instance == null) {
            m_instance = new GsonBuilder().create();
        }
        return m_instance;
    }
}
