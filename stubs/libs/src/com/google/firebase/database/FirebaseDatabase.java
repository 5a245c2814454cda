// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): a JSON tree kept in a file on the device.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * The tree is the JSON file files/firebase-database.json (write it to publish data). While that
 * file does not exist the database is out of reach: listeners stay attached and hear nothing,
 * as with Firebase offline and nothing cached.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-database.json"));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
