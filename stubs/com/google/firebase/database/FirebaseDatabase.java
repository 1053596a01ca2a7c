package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which
 * needs Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * The database is a JSON file named by the system property {@value #FILE_PROPERTY}. It is read
 * afresh on every query, so a test may change it between queries. stubs/sample-database.json
 * holds a sample tree.
 */
public class FirebaseDatabase {

    /** System property naming the JSON file that holds the whole database tree. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The path is "/"-separated, from the root of the tree. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
