// Stand-in for Firebase Realtime Database, a server that can't be had here:
// a path in the in-memory tree, written at once and read back on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final Map<String, Object> data;
    private final String path;

    DatabaseReference(Map<String, Object> data, String path) {
        this.data = data;
        this.path = path;
    }

    /**
     * No check of the path's characters, where Firebase throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(data, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (data) {
            Map<String, Object> node = data;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new TreeMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], copy(value));
            }
        }
    }

    /**
     * Never calls onCancelled, unlike Firebase on a refused read.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (data) {
                    snapshot = new DataSnapshot(null, copy(data));
                }
                listener.onDataChange(path.isEmpty() ? snapshot : snapshot.child(path));
            }
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
