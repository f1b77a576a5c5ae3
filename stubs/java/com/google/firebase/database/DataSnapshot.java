// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the JSON value read at one path.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final DatabaseReference m_ref;
    private final JsonElement m_value;

    DataSnapshot(DatabaseReference ref, JsonElement value) {
        m_ref = ref;
        m_value = value != null ? value : JsonNull.INSTANCE;
    }

    public String getKey() {
        return m_ref.getKey();
    }

    public DatabaseReference getRef() {
        return m_ref;
    }

    /**
     * The value mapped onto the given class by field name; null where the path holds nothing.
     */
    public <T> T getValue(Class<T> valueType) {
        return GSON.fromJson(m_value, valueType);
    }

    public boolean hasChildren() {
        if (m_value.isJsonObject())
            return m_value.getAsJsonObject().size() > 0;
        return m_value.isJsonArray() && m_value.getAsJsonArray().size() > 0;
    }

    /**
     * The child nodes in the order the server sent them. A node the server sends as an array
     * (keys 0, 1, ...) has its indices as keys; empty slots are no children.
     */
    public Iterable<DataSnapshot> getChildren() {
        // The SDK sorts children by key; this keeps the server's order.
        List<DataSnapshot> children = new ArrayList<>();
        if (m_value.isJsonObject()) {
            JsonObject object = m_value.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet())
                children.add(new DataSnapshot(m_ref.child(entry.getKey()), entry.getValue()));
        }
        else if (m_value.isJsonArray()) {
            JsonArray array = m_value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull())
                    children.add(new DataSnapshot(m_ref.child(String.valueOf(i)), array.get(i)));
            }
        }
        return children;
    }
}
