// Stand-in for Firebase's com.google.firebase.firestore.CollectionReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, new ArrayList<Object[]>(), new ArrayList<Object[]>(), -1);
    }

    public DocumentReference document(String id) {
        if (id == null) throw new NullPointerException("Provided document path must not be null.");
        return new DocumentReference(FirebaseFirestore.checkPath(path + "/" + id, 0));
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document(FirebaseFirestore.newId());
        // Writes before returning, so the Task is already complete, whereas Firebase completes it
        // when the server acknowledges the write.
        FirebaseFirestore.apply(Collections.singletonList(new FirebaseFirestore.Op('s', ref.getPath(), data)));
        return Tasks.forResult(ref);
    }
}
