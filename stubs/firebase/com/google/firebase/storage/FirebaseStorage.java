/*
 * Replacement for Firebase Storage, a server that can't be had here: it keeps uploaded bytes as
 * files in one folder, gives each file's URI as its download URL, and deletes them.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    /**
     * Objects are local temp-folder files, not a shared cloud bucket as in Firebase.
     */
    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
