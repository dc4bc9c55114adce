// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInOptions): Google
// sign-in can't run here. Keeps the web client id the ID token is asked for (the sign-in Intent
// carries it); the stand-in account always carries its ID token and the e-mail the chooser returned.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            // Ignored here; in Play services an account's e-mail is returned only when this was
            // called.
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
