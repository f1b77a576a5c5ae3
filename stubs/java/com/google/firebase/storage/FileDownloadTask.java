// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): holds the result type of a file download, which never succeeds here.
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        private TaskSnapshot() {
        }
    }
}
