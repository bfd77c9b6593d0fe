// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuthUserCollisionException: the e-mail has an account already.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
