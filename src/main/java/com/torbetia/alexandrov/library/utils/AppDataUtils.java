/*
 * Backs up and restores app settings and database files. saveSharedPreferencesToFile writes every
 * preference entry as one Java-serialized map, and loadSharedPreferencesFromFile reads it back,
 * accepting only the class names in SETTINGS_CLASSES. Each value passes through the caller's
 * migration hook before it is stored. The database methods copy the raw database file to or from a
 * given file through FileManager.transferAll. Every method returns an empty string on success and
 * otherwise an error text, either the exception message or "Incomplete copy".
 */
package com.torbetia.alexandrov.library.utils;

import com.torbetia.alexandrov.library.manager.FileManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppDataUtils {

    /**
     * Deserialization accepts only these class names. Number must be listed because a serialized
     * Integer, Long or Float stream also describes its superclass, which goes through resolveClass
     * too. HashMap is the container that is read back, and HashSet allows string-set values.
     */
    private static final Set<String> SETTINGS_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.String"));

    /**
     * The result is "" on success. On an IOException it is the exception's message, which may be
     * null.
     */
    public static String saveSharedPreferencesToFile(File dst, SharedPreferences sharedPreferences) {
        String result = "";
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(dst));
            outputStream.writeObject(sharedPreferences.getAll());
        } catch(IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            try {
                if (outputStream != null) {
                    // Flush and close run in finally so buffered bytes are written even after
                    // writeObject has started. A failure while closing is only printed and does
                    // not change the result.
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The listener must be non-null because it is called for every entry.
     */
    public static String loadSharedPreferencesFromFile(SharedPreferences sharedPreferences, File src, ISharedPreferencesLoadListener listener) {
        String result = "";
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(src)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any class outside the allowlist aborts the read with InvalidClassException.
                    // That lands in the IOException handler, so the message is returned and
                    // nothing is committed.
                    if (!SETTINGS_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported settings class");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Proxy classes are always refused, because the file is only expected to hold
                    // plain maps and boxed values.
                    throw new InvalidClassException("Unsupported settings proxy class");
                }
            };
            SharedPreferences.Editor prefEdit = sharedPreferences.edit();
            // clear() only takes effect at commit(). If reading fails partway, commit is never
            // reached and the existing preferences stay as they were.
            prefEdit.clear();
            Map<String, ?> settingsMap = (Map<String, ?>) inputStream.readObject();
            for (Map.Entry<String, ?> entry : settingsMap.entrySet()) {
                String key = entry.getKey();
                // The listener's returned value is what gets stored. The chain below keeps only
                // Boolean, Float, Integer, Long and String, so any other type, including null or a
                // HashSet, leaves that key out of the rebuilt preferences.
                Object value = listener.migrateSetting(key, entry.getValue());
                if (value instanceof Boolean) {
                    prefEdit.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    prefEdit.putFloat(key, ((Float) value));
                } else if (value instanceof Integer) {
                    prefEdit.putInt(key, ((Integer) value));
                } else if (value instanceof Long) {
                    prefEdit.putLong(key, ((Long) value));
                } else if (value instanceof String) {
                    prefEdit.putString(key, ((String) value));
                }
            }
            // commit() writes synchronously, so the restored values are on disk when this method
            // returns.
            prefEdit.commit();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies the named database file byte for byte into dst. If the database file is missing, the
     * FileInputStream constructor throws and its message is returned.
     */
    public static String saveDatabaseToFile(File dst, Context context, String databaseName) {
        String result = "";
        File databaseFile = context.getDatabasePath(databaseName);

        FileChannel src = null;
        FileChannel dstChennel = null;
        try {
            src = new FileInputStream(databaseFile).getChannel();
            dstChennel = new FileOutputStream(dst).getChannel();
            // transferAll returning false means not every byte was moved. That is reported as
            // "Incomplete copy", which is different from an exception.
            if (!FileManager.transferAll(src, dstChennel)) {
                result = "Incomplete copy";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            // Each channel is closed in its own try so that a failure closing the source does not
            // stop the destination from being closed.
            try {
                if (src != null) {
                    src.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dstChennel != null) {
                    dstChennel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Overwrites the named database file in place with the contents of src.
     */
    public static String loadDatabaseFromFile(File src, Context context, String databaseName) {
        String result = "";
        File databaseFile = context.getDatabasePath(databaseName);

        FileChannel dst = null;
        FileChannel srcChennel = null;
        try {
            srcChennel = new FileInputStream(src).getChannel();
            // Opening the output stream truncates the existing database file right away. A failed
            // or incomplete copy after this point leaves it empty or partial.
            dst = new FileOutputStream(databaseFile).getChannel();
            if (!FileManager.transferAll(srcChennel, dst)) {
                result = "Incomplete copy";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            if (srcChennel != null) {
                try {
                    srcChennel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Called once per restored entry, with the stored key and value. It returns the value to
     * store, which lets old setting formats be converted during a restore.
     */
    public interface ISharedPreferencesLoadListener {
        Object migrateSetting(String key, Object value);
    }

}
