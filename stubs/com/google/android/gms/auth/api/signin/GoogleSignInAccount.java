// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount): Google
// sign-in can't run here. The chosen account; its ID token is plain text naming the account
// (URL-encoded query "sub=<id>&email=<email>&name=<display name>"), which the Firebase Auth
// stand-in reads to sign the account in.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        Uri.Builder token = new Uri.Builder().appendQueryParameter("sub", id);
        if (email != null) {
            token.appendQueryParameter("email", email);
        }
        if (displayName != null) {
            token.appendQueryParameter("name", displayName);
        }
        // Play services gives an ID token only if requestIdToken was set; here one is always
        // built.
        this.idToken = token.build().getEncodedQuery();
        this.photoUrl = photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
