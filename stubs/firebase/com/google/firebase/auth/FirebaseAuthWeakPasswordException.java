/* Stand-in for Firebase Auth's weak password failure (see FirebaseAuth). */
package com.google.firebase.auth;

/**
 * Extends Exception directly, whereas Firebase's is a FirebaseAuthException with an error code and
 * getReason.
 */
public class FirebaseAuthWeakPasswordException extends Exception {
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
