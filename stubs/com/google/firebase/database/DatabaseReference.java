package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which
 * needs Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * A single-value query reads the file named by {@link FirebaseDatabase#FILE_PROPERTY}, walks the
 * path and answers on the main thread, as the SDK does. A path that is not in the tree gives an
 * empty snapshot; an unset property, an unreadable file or bad JSON gives onCancelled.
 */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        JsonElement node;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            node = JsonParser.parseReader(reader);
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError(DatabaseError.UNAVAILABLE,
                    "Cannot read database file " + file + " (property " + FirebaseDatabase.FILE_PROPERTY + "): " + e);
            main.post(() -> listener.onCancelled(error));
            return;
        }
        String key = null;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            key = segment;
            node = DataSnapshot.child(node, segment);
        }
        final DataSnapshot snapshot = new DataSnapshot(key, node);
        main.post(() -> listener.onDataChange(snapshot));
    }
}
