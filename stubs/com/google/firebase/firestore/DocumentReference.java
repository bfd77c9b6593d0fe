// Stand-in for Firebase's com.google.firebase.firestore.DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(FirebaseFirestore.checkPath(path + "/" + name, 1));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, FirebaseFirestore.read(path)));
    }

    public Task<Void> set(Map<String, Object> data) {
        return write('s', data);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write('u', data);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        // A dotted field name becomes one literal top-level key here, whereas Firestore's update
        // reads dots as a path into nested maps.
        return write('u', FirebaseFirestore.pairs(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() {
        return write('d', null);
    }

    private Task<Void> write(char kind, Map<String, Object> data) {
        return FirebaseFirestore.done(FirebaseFirestore.apply(
                Collections.singletonList(new FirebaseFirestore.Op(kind, path, data))));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return new FirebaseFirestore.Watch(this, null, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
