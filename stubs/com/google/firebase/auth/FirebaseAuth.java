/*
 * Plain stand-in for Firebase Authentication (not served by the registry; a sign-in service is not
 * rebuilt here): no user until signInAnonymously(), which completes with an anonymous user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Each call makes a new user; Firebase reuses a signed-in anonymous one.
     */
    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        final FirebaseUser user = currentUser;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
