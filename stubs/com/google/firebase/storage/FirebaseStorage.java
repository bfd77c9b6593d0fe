// Stand-in for Firebase's com.google.firebase.storage.FirebaseStorage: files kept in the folder
// firebase-storage under java.io.tmpdir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Accepts "a/b" and getPath() values such as "/a/b". */
    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
