// Stand-in for Firebase Auth, a sign-in service that isn't rebuilt here: the user signed in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
