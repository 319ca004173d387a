// Stand-in for Firebase Realtime Database, a server that can't be had here:
// the in-memory tree never cancels a read, so no error is made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    /**
     * Never made, so onCancelled never runs.
     */
    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
