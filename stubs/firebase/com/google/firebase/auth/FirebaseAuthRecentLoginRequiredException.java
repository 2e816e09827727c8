/* Stand-in for Firebase Auth's "sign in again" failure (see FirebaseAuth); the stand-in never raises it. */
package com.google.firebase.auth;

/**
 * Extends Exception with no message or error code, whereas Firebase's is a FirebaseAuthException.
 */
public class FirebaseAuthRecentLoginRequiredException extends Exception {
}
