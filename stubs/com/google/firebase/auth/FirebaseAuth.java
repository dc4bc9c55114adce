// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): Google's sign-in servers can't
// be had. Signing in with a credential from a chosen Google account (GoogleAuthProvider) makes that
// account the current user; its uid is the Google account id. signOut() clears the current user.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Kept only in memory, so a restart signs out; Firebase Auth keeps the signed-in user across
     * app restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The stand-in ID token is a URL-encoded query naming the account (see GoogleSignInAccount).
        Uri token = new Uri.Builder().encodedQuery(credential.idToken).build();
        String uid = credential.idToken == null ? null : token.getQueryParameter("sub");
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("The credential names no account"));
        }
        FirebaseUser user = new FirebaseUser(uid, token.getQueryParameter("email"),
                token.getQueryParameter("name"));
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
