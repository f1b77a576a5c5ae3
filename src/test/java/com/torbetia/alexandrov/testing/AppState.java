package com.torbetia.alexandrov.testing;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.Picasso;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part of a process start that Robolectric leaves out, and the app state that
 * Robolectric carries from one test to the next.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Robolectric makes a new application for every test but keeps the static fields of the app's
     * classes for the whole run. The app's singletons that hold the application they were made with
     * (the settings over its SharedPreferences, the fonts over its assets) would carry one test's
     * settings into the next; this drops them, so each is made again over the test's application,
     * as on a fresh start of the process. Picasso's singleton and FileProvider's cache of the
     * folders it serves (both made over an earlier test's application) go too.
     */
    public static void reset() {
        // By field name: a renamed field makes clearStatic throw IllegalStateException instead of
        // leaving the old instance in place.
        clearStatic(SettingsManager.class, "m_instance");
        clearStatic(StyleManager.class, "m_instance");
        // Picasso's singleton was built with an earlier test's application, as was FileProvider's
        // cache, which is cleared just below.
        clearStatic(Picasso.class, "singleton");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Android creates the content providers of the app when its process starts: those of the
     * manifest and those that the libraries' manifests declare, which aapt does not merge
     * (lifecycle-process's ProcessLifecycleOwnerInitializer, which lets ProcessLifecycleOwner see
     * the app come to the foreground). Robolectric creates a provider only when it is first asked
     * for; this creates them all, as the host does.
     */
    public static void createProviders() {
        Application application = RuntimeEnvironment.getApplication();
        // Records whether the manifest lists the initializer, so it is not set up a second time
        // below.
        boolean processLifecycle = false;
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.name.equals(ProcessLifecycleOwnerInitializer.class.getName()))
                        processLifecycle = true;
                    // Asking for a client is what makes Robolectric create the provider; the
                    // client itself is not needed and is closed at once.
                    ContentProviderClient client = application.getContentResolver()
                            .acquireContentProviderClient(provider.authority);
                    // Null when nothing answers the authority.
                    if (client != null)
                        client.close();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package cannot be found only when the test environment is broken, so
            // this fails loudly.
            throw new IllegalStateException(e);
        }
        // Library manifests are not merged, so the initializer is set up by hand when the manifest
        // lacks it.
        if (!processLifecycle)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /**
     * Static fields only: with a null target an instance field throws NullPointerException, which
     * is not caught here. A private field needs setAccessible first.
     */
    static void clearStatic(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
