package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which
 * needs Google's backend, Play services and an init provider that Robolectric never runs.
 */
public class DatabaseError {

    /** The SDK's code for "the service is unavailable". */
    public static final int UNAVAILABLE = -10;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
