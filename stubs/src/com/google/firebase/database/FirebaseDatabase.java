// Stand-in: Firebase Realtime Database is not served. This keeps what is set in a tree in memory,
// one tree per FirebaseApp, with only the members the app calls.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    public final DatabaseReference root = new DatabaseReference();

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = instances.get(app.getName());
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(app.getName(), database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
