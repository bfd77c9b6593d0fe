// Stand-in for Firebase's com.google.firebase.firestore.DocumentSnapshot: a copy of one document
// (or of its absence) at one moment.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference ref;
    final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        // Looks the name up as one literal key, whereas Firestore's get reads a dotted name as a
        // path into nested maps.
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Date getDate(String field) {
        Timestamp t = (Timestamp) get(field);
        return t == null ? null : t.toDate();
    }
}
