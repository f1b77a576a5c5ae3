package com.torbetia.alexandrov.testing;

import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test but keeps the static fields of the app's
 * classes for the whole run. The app's singletons that hold the application they were made with
 * (the settings over its SharedPreferences, the fonts over its assets) would carry one test's
 * settings into the next; reset() drops them, so each is made again over the test's application,
 * as on a fresh start of the process.
 */
public final class AppState {

    private AppState() {
    }

    public static void reset() {
        clearStatic(SettingsManager.class, "m_instance");
        clearStatic(StyleManager.class, "m_instance");
    }

    private static void clearStatic(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
