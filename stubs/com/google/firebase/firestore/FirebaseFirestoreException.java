/*
 * Stand-in for Firestore's FirebaseFirestoreException (see FirebaseFirestore); the in-memory store
 * raises none.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
