// Stand-in for Firebase's com.google.firebase.storage.StreamDownloadTask: the whole file, read at once.
package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask() {
    }

    /**
     * Unlike Firebase's snapshot, this has no byte counts, and its stream reads a byte array held
     * in memory.
     */
    public static class TaskSnapshot {
        private final byte[] bytes;

        TaskSnapshot(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
