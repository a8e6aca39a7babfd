// Stand-in for Firebase Realtime Database's DatabaseError.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    /**
     * This keeps only the exception's message, while Firebase's DatabaseError also records an
     * error code that getCode() returns.
     */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
