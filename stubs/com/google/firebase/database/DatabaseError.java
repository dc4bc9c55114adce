// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DatabaseError): a read
// the server refused. The in-memory stand-in refuses none, so it is only handed to onCancelled by a
// caller that makes one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
