// Stand-in for the Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): the
// server can't be had, so this keeps the database in memory for the life of the process. The tree
// holds Maps (nodes, keyed by child name), Strings, Longs, Doubles and Booleans; see
// DatabaseReference for writes and DataSnapshot for reads.
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The root node. */
    final TreeMap<String, Object> root = new TreeMap<>();

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here; Firebase throws IllegalStateException without a default app.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
