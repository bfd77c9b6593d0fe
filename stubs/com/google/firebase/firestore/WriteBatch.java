// Stand-in for Firebase's com.google.firebase.firestore.WriteBatch: updates applied together on
// commit(), all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final List<FirebaseFirestore.Op> ops = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
        // Dotted names stay literal keys here, not Firestore's nested paths.
        ops.add(new FirebaseFirestore.Op('u', ref.getPath(), FirebaseFirestore.pairs(field, value, moreFieldsAndValues)));
        return this;
    }

    public Task<Void> commit() {
        return FirebaseFirestore.done(FirebaseFirestore.apply(ops));
    }
}
