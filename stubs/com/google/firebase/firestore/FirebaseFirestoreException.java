// Stand-in for Firebase's com.google.firebase.firestore.FirebaseFirestoreException.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * Takes no Code and offers no getCode(), unlike Firebase's exception.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
