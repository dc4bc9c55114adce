// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): Google's
// account chooser and servers can't run here. The account chooser is the run's part: the result
// Intent of the sign-in request carries the chosen account as extras EXTRA_ID (required),
// EXTRA_EMAIL, EXTRA_DISPLAY_NAME and EXTRA_PHOTO_URL; a result without an account (a cancelled
// sign-in) fails with ApiException.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "googlesignin.account.id";
    public static final String EXTRA_EMAIL = "googlesignin.account.email";
    public static final String EXTRA_DISPLAY_NAME = "googlesignin.account.display_name";
    public static final String EXTRA_PHOTO_URL = "googlesignin.account.photo_url";

    /** The status code of a sign-in that ended without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "no account was chosen"));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
