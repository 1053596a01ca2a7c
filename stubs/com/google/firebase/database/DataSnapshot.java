package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which
 * needs Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * A node of the JSON tree. Children come in the file's order (array elements under the keys "0",
 * "1", ...); JSON null counts as absent, as the database stores no nulls. getValue(Class) maps the
 * node through Gson.
 */
public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null || value.isJsonNull() ? null : value;
    }

    /** The node under key, or null. */
    static JsonElement child(JsonElement node, String key) {
        if (node instanceof JsonObject) {
            return ((JsonObject) node).get(key);
        }
        if (node instanceof JsonArray) {
            JsonArray array = (JsonArray) node;
            try {
                int index = Integer.parseInt(key);
                return index >= 0 && index < array.size() ? array.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public boolean exists() {
        return value != null;
    }

    /** The last segment of the path; null for the root. */
    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) value).entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
                }
            }
        }
        return children;
    }

    /** Null when the node does not exist. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : GSON.fromJson(value, valueType);
    }
}
