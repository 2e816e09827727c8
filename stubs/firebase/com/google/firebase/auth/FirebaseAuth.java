/*
 * Stand-in for Firebase Auth, a sign-in service that can't be had here. It keeps the signed-in
 * user in memory: signed out until a test or a try calls signInForTest, as the app has no sign-in
 * screen of its own.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /**
     * Memory only: a new process starts signed out, whereas Firebase Auth keeps the user across
     * restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The stand-in's own member: signs a user in, in place of the sign-in service. */
    public FirebaseUser signInForTest(String uid, String displayName, String email) {
        currentUser = new FirebaseUser(uid, displayName, email);
        return currentUser;
    }
}
