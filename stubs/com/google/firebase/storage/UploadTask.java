// Stand-in for Firebase's com.google.firebase.storage.UploadTask.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /**
         * Same as bytes transferred, unlike Firebase's full upload size.
         */
        public long getTotalByteCount() {
            return bytes;
        }
    }
}
