// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): there is no storage server; every download fails.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage m_instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (m_instance == null)
            m_instance = new FirebaseStorage();
        return m_instance;
    }

    public void setMaxDownloadRetryTimeMillis(long millis) {
        // Nothing is ever downloaded, so there is nothing to retry.
    }
}
