// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): a Google ID token to sign
// in with (see GoogleAuthProvider).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
