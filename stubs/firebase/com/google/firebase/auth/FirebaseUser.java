/*
 * Stand-in for Firebase Auth's user (see FirebaseAuth): updates name, photo and password, refuses
 * a password under 6 characters as weak, and deletes the user by signing it out. Each call answers
 * with a completed Task of play-services-tasks.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.getDisplayName() != null) {
            displayName = request.getDisplayName();
        }
        if (request.getPhotoUri() != null) {
            photoUrl = request.getPhotoUri();
        }
        return Tasks.forResult(null);
    }

    /**
     * Checks only the length and keeps nothing; Firebase can also fail here with
     * FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
     */
    public Task<Void> updatePassword(String password) {
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("Password should be at least 6 characters"));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
