// Stand-in for firebase-database (com.google.firebase:firebase-database), not served in a version that fits.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
