// Stand-in for Firebase Realtime Database, a server that can't be had here:
// one in-memory tree of the data, shared by the process.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> data = new TreeMap<>();

    /**
     * Needs no FirebaseApp, unlike Firebase.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(data, "");
    }
}
