/*
 * Keeps app settings in an in-memory map mirrored to the default SharedPreferences, supplies
 * defaults, and tells weakly held listeners about each change. Construction loads stored
 * preferences through refresh, reads the resource-based key names, then fills in missing values
 * through set. set and remove update the map, persist only keys isPreference accepts, then call
 * notifyChange, while a few memory-only keys are rewritten on every construction. Objects go
 * through the same path as JSON strings made by the shared Gson instance. Between
 * startListenChanges and stopListenChanges, edits made directly to storage also reach the map and
 * the listeners.
 */
package com.torbetia.alexandrov.library.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.SingletonGson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibrarySettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Replaced on each refresh; persistence, removal and listener registration all use whatever
     * instance is held here.
     */
    private SharedPreferences m_preferences;

    // External settings
    public static final String SETTINGS_NAME_NOTIFIED_NMB_APP_NEW = "notified_nmb_app_new";
    /**
     * These fixed keys are compile-time constants, which lets isPreference use them as switch case
     * labels.
     */
    public static final String SETTINGS_NAME_NOTIFIED_VER_APP_UPDATE = "notified_ver_app_update";
    public static final String SETTINGS_NAME_SIDEPANELD_VER_APP_UPDATE = "sidepaneld_ver_app_update";
    public static final String SETTINGS_NAME_DB_VERSION_DEVICES = "db_version_devices";
    public static final String SETTINGS_NAME_DB_VERSION_ADS = "db_version_ads";
    public static final String SETTINGS_NAME_DB_VERSION_BOOKS = "db_version_books";
    public static final String SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS = "db_version_shown_books";
    public static final String SETTINGS_NAME_DB_VERSION_FANFICS = "db_version_fanfics";
    public static final String SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS = "db_version_shown_fanfics";
    public static final String SETTINGS_NAME_NEW_BOOKS = "new_books";
    public static final String SETTINGS_NAME_NEW_FANFICS = "new_fanfics";
    public static final String SETTINGS_NAME_LANGUAGE = "language";
    public static final String SETTINGS_NAME_REFRESH_TOKEN = "refresh_token";
    public static final String SETTINGS_NAME_TOKEN = "token";
    public static final String SETTINGS_NAME_USER = "user";
    public static final String SETTINGS_NAME_LAST_OPENED_BOOK = "last_opened_book";
    public static final String SETTINGS_NAME_SORT_BOOKSHELF = "sort_bookshelf";
    public static final String SETTINGS_NAME_WALLPAPER_URL = "wallpaper_url";
    public static final String SETTINGS_NAME_WALLPAPER_FILE = "wallpaper_file";
    public static final String SETTINGS_NAME_APP_INFO = "app_info";
    public static final String SETTINGS_NAME_APP_DATA_COPIED = "app_data_copied";
    public static final String SETTINGS_NAME_FILE_DB = "file_db";
    public static final String SETTINGS_NAME_FAB_HINT_SHOWN = "fab_hint_shown";
    public static final String SETTINGS_NAME_PROMOTED = "promoted";
    public static final String SETTINGS_NAME_REGISTERED = "registered";
    public static final String SETTINGS_NAME_RATED = "rated";
    public static final String SETTINGS_NAME_RATING_DELAY = "rating_delay";
    public static final String SETTINGS_NAME_PROMO_TRY_0 = "promo_try_0";
    public static final String SETTINGS_NAME_PROMO_TRY_1 = "promo_try_1";
    public static final String SETTINGS_NAME_PROMO_TRY_2 = "promo_try_2";
    public static final String SETTINGS_NAME_PROMO_PROPOSE_DELAY = "promo_propose_delay";
    public static final String SETTINGS_NAME_LIGHTING_THEME = "lighting_theme";
    public static final String SETTINGS_NAME_TUTORIAL_READ_SHOWN = "tutorial_read_shown";
    public static final String SETTINGS_NAME_PREVIOUS_COMMAND = "previous_command";

    // Settings (Preferences)
    public static String SETTINGS_NAME_THEME_DAY;
    /**
     * Keys from here on come from string resources: they stay null until a manager is first
     * constructed, and every construction reassigns them for the whole process.
     */
    public static String SETTINGS_NAME_THEME_NIGHT;
    public static String SETTINGS_NAME_BOOK_FONT_NAME;
    public static String SETTINGS_NAME_BOOK_FONT_SIZE;
    public static String SETTINGS_NAME_BOOK_TEXT_ALIGNMENT;
    public static String SETTINGS_NAME_SWIPE_BRIGHTNESS;
    public static String SETTINGS_NAME_BOOK_ORIENTATION;
    public static String SETTINGS_NAME_PAGE_SCROLL_MODE;
    public static String SETTINGS_NAME_USE_VOLUME_BUTTONS;
    public static String SETTINGS_NAME_KEEP_SCREEN_ON;
    public static String SETTINGS_NAME_START_BOOKSHELF;
    public static String SETTINGS_NAME_OPEN_LAST_BOOK;
    public static String SETTINGS_NAME_HIDE_FAB_READ;
    public static String SETTINGS_NAME_USE_EXTERNAL_MEMORY;
    public static String SETTINGS_NAME_BATTERY_SHOW_TYPE;
    public static String SETTINGS_NAME_READ_PAGE_SHOW_TYPE;
    public static String SETTINGS_NAME_TIME_SHOW_TOP;
    public static String SETTINGS_NAME_TIME_SHOW_BOTTOM;
    public static String SETTINGS_NAME_BOOK_FONT_BOLD;
    public static String SETTINGS_NAME_SHOW_CYCLES_LIBRARY;
    public static String SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF;
    public static String SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF;
    public static String SETTINGS_NAME_HIDE_READ_BOOKS;
    public static String SETTINGS_NAME_CONFIRM_BOOK_DELETE_OFF;

    /**
     * Holds both values loaded from storage and memory-only extras; get reads only from this map,
     * so storage edits appear here only through refresh or the change callback.
     */
    protected Map<String, Object> m_settings;
    /**
     * Weak references let a listener be garbage collected without unregistering; cleared entries
     * are pruned by checkAliveListeners before each scan.
     */
    private List<WeakReference<ISettingsListener>> m_listeners = new ArrayList<>();

    // Protected constructor
    protected LibrarySettingsManager(Context mainContext) {
        // Retrieving preferences
        refresh(mainContext);

        //
        // Getting names of settings (/preferences) from resources
        //
        SETTINGS_NAME_THEME_DAY = mainContext.getString(R.string.settings_key_theme_day);
        // Key names are read before setDefaultSettings because the defaults look values up by
        // these names, and refresh ran first so m_settings exists for those calls.
        SETTINGS_NAME_THEME_NIGHT = mainContext.getString(R.string.settings_key_theme_night);
        SETTINGS_NAME_BOOK_FONT_NAME = mainContext.getString(R.string.settings_key_book_font_name);
        SETTINGS_NAME_BOOK_FONT_SIZE = mainContext.getString(R.string.settings_key_book_font_size);
        SETTINGS_NAME_BOOK_TEXT_ALIGNMENT = mainContext.getString(R.string.settings_key_book_text_alignment);
        SETTINGS_NAME_SWIPE_BRIGHTNESS = mainContext.getString(R.string.settings_key_swipe_brightness);
        SETTINGS_NAME_PAGE_SCROLL_MODE = mainContext.getString(R.string.settings_key_page_scroll_mode);
        SETTINGS_NAME_BOOK_ORIENTATION = mainContext.getString(R.string.settings_key_book_orientation);
        SETTINGS_NAME_USE_VOLUME_BUTTONS = mainContext.getString(R.string.settings_key_use_volume_buttons);
        SETTINGS_NAME_KEEP_SCREEN_ON = mainContext.getString(R.string.settings_key_keep_screen_on);
        SETTINGS_NAME_START_BOOKSHELF = mainContext.getString(R.string.settings_key_start_bookshelf);
        SETTINGS_NAME_OPEN_LAST_BOOK = mainContext.getString(R.string.settings_key_open_last_book);
        SETTINGS_NAME_HIDE_FAB_READ = mainContext.getString(R.string.settings_key_hide_fab_read);
        SETTINGS_NAME_USE_EXTERNAL_MEMORY = mainContext.getString(R.string.settings_key_use_external_memory);
        SETTINGS_NAME_BATTERY_SHOW_TYPE = mainContext.getString(R.string.settings_key_battery_show_type);
        SETTINGS_NAME_READ_PAGE_SHOW_TYPE = mainContext.getString(R.string.settings_key_read_page_show_type);
        SETTINGS_NAME_TIME_SHOW_TOP = mainContext.getString(R.string.settings_key_time_show_top);
        SETTINGS_NAME_TIME_SHOW_BOTTOM = mainContext.getString(R.string.settings_key_time_show_bottom);
        SETTINGS_NAME_BOOK_FONT_BOLD = mainContext.getString(R.string.settings_key_book_font_bold);
        SETTINGS_NAME_SHOW_CYCLES_LIBRARY = mainContext.getString(R.string.settings_key_show_cycles_library);
        SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF = mainContext.getString(R.string.settings_key_show_cycles_bookshelf);
        SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF = mainContext.getString(R.string.settings_key_show_progress_bookshelf);
        SETTINGS_NAME_HIDE_READ_BOOKS = mainContext.getString(R.string.settings_key_hide_read_books);
        SETTINGS_NAME_CONFIRM_BOOK_DELETE_OFF = mainContext.getString(R.string.settings_key_book_delete_confirm_off);

        // Setting default settings
        setDefaultSettings(mainContext);
    }

    // Refreshing values
    public void refresh(Context mainContext) {
        // On the first call m_settings is still null, so the new map is just the stored
        // preferences.
        m_preferences = PreferenceManager.getDefaultSharedPreferences(mainContext);
        // getAll is copied because its returned map should not be modified, and entries are added
        // to this copy below.
        Map<String, Object> preferences = new HashMap<>(m_preferences.getAll());
        // Old settings, not preferences, stay as is
        if (m_settings != null) {
            // Only memory-only extras carry over from the old map; preference entries are replaced
            // by what storage holds now, so a preference deleted from storage also vanishes from
            // the map.
            for (Map.Entry<String, Object> entry : m_settings.entrySet()) {
                String name = entry.getKey();
                if (!isPreference(name))
                    preferences.put(name, entry.getValue());
            }
        }
        m_settings = preferences;
    }

    // Listening for preference changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A removed key is absent from getAll, so the map stores null for it, which get and
        // get-with-default then treat as unset.
        Map<String, ?> preferences = sharedPreferences.getAll();
        m_settings.put(key, preferences.get(key));
        // While listening, a change written by set reaches listeners twice: once from set itself
        // and again through this callback.
        notifyChange(key);
    }

    // Start listening for preferences changes
    public void startListenChanges() {
        // Registers on the instance held now; pair it with stopListenChanges on the same manager
        // so the callback stops.
        m_preferences.registerOnSharedPreferenceChangeListener(this);
    }

    // Stop listening for preferences changes
    public void stopListenChanges() {
        // After this, edits made directly to storage reach m_settings only on the next refresh.
        m_preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public SharedPreferences getSharedPreferences() {
        return m_preferences;
    }

    // Setting default values
    protected void setDefaultSettings(Context context) {
        // Resources for default values
        Resources resources = context.getResources();

        //
        // Simple setting
        //
        // Notified new version of the application (default value = -3)
        if (get(SETTINGS_NAME_NOTIFIED_NMB_APP_NEW) == null)
            set(SETTINGS_NAME_NOTIFIED_NMB_APP_NEW, -3);

        // Devices DB version (default value = 0)
        if (get(SETTINGS_NAME_DB_VERSION_DEVICES) == null)
            set(SETTINGS_NAME_DB_VERSION_DEVICES, 0);

        // Ads DB version (default value = 0)
        if (get(SETTINGS_NAME_DB_VERSION_ADS) == null)
            set(SETTINGS_NAME_DB_VERSION_ADS, 0);

        // Books DB version (default value = 0)
        if (get(SETTINGS_NAME_DB_VERSION_BOOKS) == null)
            set(SETTINGS_NAME_DB_VERSION_BOOKS, 0);

        // Books DB version shown (defaults to the books DB version)
        if (get(SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS) == null)
            set(SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS, get(SETTINGS_NAME_DB_VERSION_BOOKS, 0));

        // Fanfics DB version (default value = 0)
        if (get(SETTINGS_NAME_DB_VERSION_FANFICS) == null)
            set(SETTINGS_NAME_DB_VERSION_FANFICS, 0);

        // Fanfics DB version shown (defaults to the fanfics DB version)
        if (get(SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS) == null)
            set(SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS, get(SETTINGS_NAME_DB_VERSION_FANFICS, 0));

        // New books (default value = false)
        set(SETTINGS_NAME_NEW_BOOKS, false);

        // New fanfics (default value = false)
        set(SETTINGS_NAME_NEW_FANFICS, false);

        // Book font name
        if (get(SETTINGS_NAME_BOOK_FONT_NAME) == null)
            set(SETTINGS_NAME_BOOK_FONT_NAME, resources.getString(R.string.font_name_fira_sans));

        // Book font size
        if (get(SETTINGS_NAME_BOOK_FONT_SIZE) == null)
            set(SETTINGS_NAME_BOOK_FONT_SIZE, 16.0f);

        // Book text alignment
        if (get(SETTINGS_NAME_BOOK_TEXT_ALIGNMENT) == null)
            set(SETTINGS_NAME_BOOK_TEXT_ALIGNMENT, resources.getInteger(R.integer.alignment_left));

        // Like most defaults, the themes are written only when nothing is stored, so a user's
        // choice survives every construction; values are resource integers, not fixed numbers.
        if (get(SETTINGS_NAME_THEME_DAY) == null)
            set(SETTINGS_NAME_THEME_DAY, resources.getInteger(R.integer.theme_day_light));

        // The new-books, new-fanfics and three show flags above are instead written on every run;
        // isPreference marks them memory-only, so they never reach storage and each construction
        // resets them.
        if (get(SETTINGS_NAME_THEME_NIGHT) == null)
            set(SETTINGS_NAME_THEME_NIGHT, resources.getInteger(R.integer.theme_night_light));

        // Swipe brightness (default value = true)
        if (get(SETTINGS_NAME_SWIPE_BRIGHTNESS) == null)
            set(SETTINGS_NAME_SWIPE_BRIGHTNESS, true);

        // Book orientation (default value = Auto)
        if (get(SETTINGS_NAME_BOOK_ORIENTATION) == null)
            set(SETTINGS_NAME_BOOK_ORIENTATION, resources.getInteger(R.integer.orientation_auto));
        // Page scrolling (default value = both)
        if (get(SETTINGS_NAME_PAGE_SCROLL_MODE) == null)
            set(SETTINGS_NAME_PAGE_SCROLL_MODE, resources.getInteger(R.integer.page_scroll_both));
        // Use volume buttons
        if (get(SETTINGS_NAME_USE_VOLUME_BUTTONS) == null)
            set(SETTINGS_NAME_USE_VOLUME_BUTTONS, true);
        // Keep screen on
        if (get(SETTINGS_NAME_KEEP_SCREEN_ON) == null)
            set(SETTINGS_NAME_KEEP_SCREEN_ON, true);
        // Start bookshelf
        if (get(SETTINGS_NAME_START_BOOKSHELF) == null)
            set(SETTINGS_NAME_START_BOOKSHELF, false);
        // Open last book
        if (get(SETTINGS_NAME_OPEN_LAST_BOOK) == null)
            set(SETTINGS_NAME_OPEN_LAST_BOOK, false);
        // Hide FAB in Read screen
        if (get(SETTINGS_NAME_HIDE_FAB_READ) == null)
            set(SETTINGS_NAME_HIDE_FAB_READ, false);
        // Use external memory
        if (get(SETTINGS_NAME_USE_EXTERNAL_MEMORY) == null)
            set(SETTINGS_NAME_USE_EXTERNAL_MEMORY, false);
        // Battery display type
        if (get(SETTINGS_NAME_BATTERY_SHOW_TYPE) == null)
            set(SETTINGS_NAME_BATTERY_SHOW_TYPE, resources.getInteger(R.integer.battery_hide));
        // Reading page number display type
        if (get(SETTINGS_NAME_READ_PAGE_SHOW_TYPE) == null)
            set(SETTINGS_NAME_READ_PAGE_SHOW_TYPE,
                    resources.getInteger(R.integer.read_page_show_number)
                            | resources.getInteger(R.integer.read_page_bottom_id));
        // Time display top
        if (get(SETTINGS_NAME_TIME_SHOW_TOP) == null)
            set(SETTINGS_NAME_TIME_SHOW_TOP, true);
        // Time display bottom
        if (get(SETTINGS_NAME_TIME_SHOW_BOTTOM) == null)
            set(SETTINGS_NAME_TIME_SHOW_BOTTOM, false);
        // Reading font bold
        if (get(SETTINGS_NAME_BOOK_FONT_BOLD) == null)
            set(SETTINGS_NAME_BOOK_FONT_BOLD, false);
        // Show cycles in library
        set(SETTINGS_NAME_SHOW_CYCLES_LIBRARY, true);
        // Show cycles in bookshelf
        set(SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF, true);
        // Show read progress in bookshelf
        set(SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF, true);
        // Hide read books
        if (get(SETTINGS_NAME_HIDE_READ_BOOKS) == null)
            set(SETTINGS_NAME_HIDE_READ_BOOKS, false);

        //
        // Complex settings
        //

        // Sorting bookshelf
        if (get(SETTINGS_NAME_SORT_BOOKSHELF) == null)
            set(SETTINGS_NAME_SORT_BOOKSHELF, SortType.Opening.toInt());

        // Reading lighting theme
        if (get(SETTINGS_NAME_LIGHTING_THEME) == null)
            set(SETTINGS_NAME_LIGHTING_THEME, ReadFragment.LightingTheme.Day.ordinal());

        // If already promoted but not registered, registering the device
        if (get(SETTINGS_NAME_PROMOTED, false) && !get(SETTINGS_NAME_REGISTERED, false)) {
            // Registration
            String code = DeviceUtils.generatePromoCode();
            // Runs only when promoted is true and registered is false; marking registered
            // afterwards, which set persists, stops this from repeating on later constructions or
            // restarts.
            PromotionActivity.registerDevice(context, code);

            // Saving in settings
            set(SETTINGS_NAME_REGISTERED, true);
        }
    }

    // Check if this setting is actually shared preference
    protected boolean isPreference(String name) {
        // Exclude extra settings
        switch (name) {
            // Switch labels need compile-time constants, so only final keys appear here and the
            // resource-based keys are compared with equals in the default branch.
            case SETTINGS_NAME_NEW_FANFICS:
            case SETTINGS_NAME_NEW_BOOKS:
            case SETTINGS_NAME_PREVIOUS_COMMAND:
                // These keys live only in memory: set and remove skip storage for them, and
                // refresh carries them over.
                return false;
            // Every other name counts as a preference except the three show flags; if those key
            // fields are still null, equals returns false and the name is treated as a preference.
            default:
                // By default assuming it is all settings
                return !name.equals(SETTINGS_NAME_SHOW_CYCLES_LIBRARY)
                        && !name.equals(SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF)
                        && !name.equals(SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF);
        }
    }

    //
    // Interfaces section
    //

    // Getting value
    public <T> T get(String name) {
        // Unchecked cast: a wrong type surfaces as ClassCastException where the caller assigns the
        // result, not here; a missing key gives null.
        return (T)m_settings.get(name);
    }

    // Getting value with default on null
    public <T> T get(String name, T defaultValue) {
        // Getting value
        Object objectValue = get(name);
        // If null, default is returned
        return objectValue == null ? defaultValue : (T)objectValue;
    }

    // Setting value
    public <T> void set(String name, T val) {
        // A missing key makes oldVal null, so the first write of any key always counts as a
        // change.
        Object oldVal = get(name);
        // Checking if values are not equal
        boolean equal = true;
        // val must not be null since its class is read; strings compare by content, every other
        // type by reference, so an equal boxed value held in another object counts as a change.
        if (val.getClass().getSimpleName().equals("String")) {
            if (!val.equals(oldVal))
                equal = false;
        }
        else if (val != oldVal)
            equal = false;

        // Only a change touches the map, storage and listeners; writing the same string again
        // notifies nobody.
        if (!equal) {
            m_settings.put(name, val);
            // Memory-only keys skip storage, and types setPreference does not handle stay only in
            // the map.
            if (isPreference(name))
                setPreference(name, val);
            // Listeners run after the map is updated, so get already returns the new value inside
            // their callback.
            notifyChange(name);
        }
    }

    // Removing setting
    public void remove(String name) {
        // Removing an absent key does nothing and notifies no one; a stored null still counts as
        // present and is removed.
        if (m_settings.containsKey(name)) {
            m_settings.remove(name);
            if (isPreference(name))
                m_preferences.edit().remove(name).apply();
            notifyChange(name);
        }
    }

    // Setting object as JSON serialized
    public void setObject(String name, Object obj) {
        // obj must not be null; its class parses the stored JSON so the two objects can be
        // compared with equals.
        Object objectValue = getObject(name, obj.getClass());
        // If that class keeps identity equals, the parsed copy never matches and JSON is rebuilt
        // each time, but set then finds the same string and skips the notification.
        if (!obj.equals(objectValue))
            set(name, SingletonGson.getInstance().toJson(obj));
    }

    // Getting JSON deserialized object
    public <T> T getObject(String name, Class<T> objectType) {
        // Without makeNew, a missing or unparsable value simply gives null.
        return getObject(name, objectType, false);
    }

    // Getting JSON deserialized object
    public <T> T getObject(String name, Class<T> objectType, boolean makeNew) {
        // Getting string value
        String stringValue = get(name);

        // Result
        T val = null;

        // Parsing
        try {
            // Only a stored String reaches this parse; any other stored type fails the cast at the
            // assignment above, outside this try.
            if (stringValue != null)
                val = SingletonGson.getInstance().fromJson(stringValue, objectType);
        } catch (Exception e) {
            // Malformed JSON is only logged and leaves val null, so makeNew can still supply a
            // fresh object.
            e.printStackTrace();
        }

        // If not found and need to make new, creating new
        if (val == null && makeNew) {
            try {
                // Needs an accessible no-argument constructor; if creation fails, null is returned
                // even with makeNew set.
                val = objectType.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return val;
    }

    // Internal implementation
    private <T> void setPreference(String name, T val) {
        // Dispatch is by simple class name; boxed values report Integer, Float, Long or Boolean,
        // so only those and String are written, and any other type is left out of storage.
        switch (val.getClass().getSimpleName()) {
            case "String":
                // Each write opens its own editor and uses apply, which updates the in-memory
                // preferences at once and writes to disk in the background.
                m_preferences.edit().putString(name, (String)val).apply();
                break;
            case "Integer":
            case "int":
                m_preferences.edit().putInt(name, (Integer)val).apply();
                break;
            case "Float":
            case "float":
                m_preferences.edit().putFloat(name, (Float)val).apply();
                break;
            case "Long":
            case "long":
                m_preferences.edit().putLong(name, (Long)val).apply();
                break;
            case "Boolean":
            case "boolean":
                m_preferences.edit().putBoolean(name, (Boolean)val).apply();
                break;
        }
    }

    //
    // Notifying all registered listeners of changes
    //
    public interface ISettingsListener {
        /**
         * Only the key name is passed; the listener reads the current value through get.
         */
        void onSettingChanged(String settingName);
    }

    public void registerSettingsListener(ISettingsListener listener) {
        // Pruning first drops cleared references so the list does not grow with dead entries
        // between notifications.
        checkAliveListeners();
        for (WeakReference<ISettingsListener> existingListener : m_listeners) {
            // Duplicates are found by identity, so registering the same object twice keeps a
            // single weak entry.
            if (existingListener.get() == listener)
                return;
        }
        m_listeners.add(new WeakReference<>(listener));
    }
    public void unregisterSettingsListener(ISettingsListener listener) {
        checkAliveListeners();
        for (WeakReference<ISettingsListener> existingListener : m_listeners) {
            if (existingListener.get() == listener) {
                // The loop stops right after removing, since continuing a for-each over a list
                // just modified would throw ConcurrentModificationException.
                m_listeners.remove(existingListener);
                break;
            }
        }
    }
    private void checkAliveListeners() {
        for (int i = 0; i < m_listeners.size(); i++) {
            WeakReference<ISettingsListener> listener = m_listeners.get(i);
            if (listener.get() == null) {
                m_listeners.remove(listener);
                // Stepping back re-checks the same index after removal shifts later entries left:
                // with cleared entries at 0 and 1, removing index 0 moves the other to 0, and i--
                // then i++ visits it.
                i--;
            }
        }
    }

    /**
     * Called from set, remove and the preference callback after the map has been updated.
     */
    protected void notifyChange(String name) {
        checkAliveListeners();
        // The list is iterated directly, so a listener must not register or unregister from inside
        // onSettingChanged.
        for (WeakReference<ISettingsListener> listener : m_listeners) {
            ISettingsListener realListener = listener.get();
            // A reference cleared between pruning and this loop is skipped rather than called.
            if (realListener != null)
                realListener.onSettingChanged(name);
        }
    }

}
