// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the listener of a read, answered on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
