// Stand-in for Firebase's com.google.firebase.firestore.FieldValue: the server-time placeholder,
// replaced by a com.google.firebase.Timestamp when a write is applied.
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
