// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): one path of the JSON tree, read and written through FirebaseDatabase.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase m_database;
    /** Segments joined by '/', without leading or trailing '/'; "" is the root. */
    private final String m_path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        m_database = database;
        m_path = normalize(path);
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            if (normalized.length() > 0)
                normalized.append('/');
            normalized.append(segment);
        }
        return normalized.toString();
    }

    String getPath() {
        return m_path;
    }

    /** The last segment of the path; null at the root. */
    String getKey() {
        if (m_path.isEmpty())
            return null;
        return m_path.substring(m_path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String path) {
        // Keys with '.', '#', '$', '[' or ']' pass here; the SDK throws on them.
        return new DatabaseReference(m_database, m_path + "/" + path);
    }

    /** Replaces the value at this path (PUT). */
    public void setValue(Object value) {
        m_database.write("PUT", this, value, null);
    }

    /** Sets the given children, each key a path below this one; a null value removes its path (PATCH). */
    public void updateChildren(Map<String, Object> children, CompletionListener listener) {
        m_database.write("PATCH", this, children, listener);
    }

    public void removeValue() {
        m_database.write("DELETE", this, null, null);
    }

    /** Reads the value at this path once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        m_database.read(this, listener);
    }

    /**
     * ".info/connected" tells the listener whether the server is reachable, now and at every
     * change. Any other path is read once: later changes on the server are not followed.
     */
    public void addValueEventListener(ValueEventListener listener) {
        if (FirebaseDatabase.INFO_CONNECTED.equals(m_path))
            m_database.addConnectedListener(this, listener);
        else
            m_database.read(this, listener);
    }

    /** Stops telling the listener of ".info/connected" changes. */
    public void removeEventListener(ValueEventListener listener) {
        // A removed listener still hears a read already under way here; the SDK stops calling it.
        if (FirebaseDatabase.INFO_CONNECTED.equals(m_path))
            m_database.removeConnectedListener(listener);
    }
}
