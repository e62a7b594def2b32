/*
 * Stand-in for the Firebase class of the same name, which no package registry here serves. The app
 * only calls getInstance() and never uses the instance, so this holds nothing.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }
}
