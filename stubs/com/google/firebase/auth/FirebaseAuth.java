/*
 * Stand-in for Firebase Auth, a sign-in service: the app only declares a field of this type, and
 * nobody is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
}
