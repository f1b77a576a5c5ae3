package com.torbetia.alexandrov.library.utils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.api.model.User;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

/**
 * The logged-in user, kept as JSON in the setting "user"; logged in means a user is stored.
 */
public class UserUtils {

    public static User getUser() {
        // isLoggedIn relies on this being null when the setting is missing.
        return getSettingsManager().getObject(LibrarySettingsManager.SETTINGS_NAME_USER, User.class);
    }

    public static void setUser(User user) {
        getSettingsManager().setObject(LibrarySettingsManager.SETTINGS_NAME_USER, user);
    }

    public static boolean isLoggedIn() {
        // Only the stored user is checked, not whether a token is present.
        return getUser() != null;
    }

    /**
     * Logs out: the user and both tokens are removed, so no stale token goes out with later calls.
     */
    public static void resetUser() {
        LibrarySettingsManager settingsManager = getSettingsManager();
        settingsManager.remove(LibrarySettingsManager.SETTINGS_NAME_USER);
        settingsManager.remove(LibrarySettingsManager.SETTINGS_NAME_TOKEN);
        settingsManager.remove(LibrarySettingsManager.SETTINGS_NAME_REFRESH_TOKEN);
    }

    private static LibrarySettingsManager getSettingsManager() {
        // Looked up on each call, so no settings manager is kept by this class.
        return LibraryApplication.getInstance().getSettingsManager();
    }
}
