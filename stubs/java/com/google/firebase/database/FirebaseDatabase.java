/*
 * Stand-in for the Firebase class of the same name, which no package registry here serves. The app
 * only calls getInstance() and never uses the instance, so this holds nothing.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }
}
