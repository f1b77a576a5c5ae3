/*
 * Process-wide settings store whose defaults step records the current settings schema version and
 * calls a migration hook when a different stored version is found, before the library defaults are
 * applied.
 */
package com.torbetia.alexandrov.app.content;

import android.content.Context;

import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class SettingsManager extends LibrarySettingsManager {

    private static final int VERSION = 3;

    protected static SettingsManager m_instance = null;

    public static SettingsManager getInstance(Context context) {
        // Double-checked creation: the lock is taken only while the instance is still null, and
        // the second check stops two racing threads from each building one.
        if (m_instance == null) {
            synchronized (SettingsManager.class) {
                if (m_instance == null)
                    m_instance = new SettingsManager(context);
            }
        }

        return m_instance;
    }

    protected SettingsManager(Context context) {
        super(context);
    }

    @Override
    protected void setDefaultSettings(Context context) {
        // A null version means no version has been stored yet, so migration is skipped. For
        // example, a stored 2 against VERSION 3 calls migrateSettings(context, 2), and the version
        // is then overwritten with 3.
        Integer version = (Integer) m_settings.get(SETTINGS_NAME_SETTINGS_VERSION);
        if (version != null && version != VERSION)
            migrateSettings(context, version);

        set(SETTINGS_NAME_SETTINGS_VERSION, VERSION);

        super.setDefaultSettings(context);
    }

    private void migrateSettings(Context context, int version) {
    }

    /*
     * property'и настроек
     */
    public static final String SETTINGS_NAME_SETTINGS_VERSION = "settings_version";
}
