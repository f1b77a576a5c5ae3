// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): a file in storage; its download fails, as there is no storage server.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class StorageReference {
    /**
     * The returned task has already failed; listeners added to it are called on the main thread.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        return Tasks.forException(new IOException("Firebase Storage is not available in this build"));
    }
}
