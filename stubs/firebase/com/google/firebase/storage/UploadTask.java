/* Replacement for Firebase Storage (see FirebaseStorage): what a finished upload reports. */
package com.google.firebase.storage;

public class UploadTask {

    /**
     * Only the reference; Firebase's snapshot also reports byte counts and metadata.
     */
    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
