// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): why a read or write failed (connection error or the server's answer).
package com.google.firebase.database;

public class DatabaseError {
    private final String m_message;

    DatabaseError(String message) {
        m_message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + m_message;
    }
}
