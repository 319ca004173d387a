// Stand-in for Firebase Auth, a sign-in service that isn't rebuilt here:
// a run signs a user in by email alone, with no password or other check.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp, unlike Firebase.
     */
    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(String email) {
        currentUser = new FirebaseUser(email);
    }
}
