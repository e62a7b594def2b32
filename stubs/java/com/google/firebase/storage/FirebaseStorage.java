/*
 * Stand-in for the Firebase class of the same name, which no package registry here serves. The app
 * only calls getInstance() and never uses the instance, so this holds nothing.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }
}
