// Stand-in for Firebase Auth (com.google.firebase.auth.GoogleAuthProvider): turns the ID token of a
// chosen Google account into a credential FirebaseAuth signs in with. The access token is not used.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
