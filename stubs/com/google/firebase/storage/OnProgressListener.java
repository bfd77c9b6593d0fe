// Stand-in for Firebase's com.google.firebase.storage.OnProgressListener.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
