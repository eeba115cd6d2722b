/*
 * Part of the plain stand-in for Firebase Authentication (see FirebaseAuth): an anonymous user.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Fixed true, as the only sign-in here is anonymous.
     */
    public boolean isAnonymous() {
        return true;
    }
}
