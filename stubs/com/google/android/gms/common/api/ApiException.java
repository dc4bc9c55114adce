// Stand-in for Play services (com.google.android.gms.common.api.ApiException): the failure a Google
// API call hands back; here the stand-in for Google sign-in fails with it when no account was chosen.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Play services builds it from a Status.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
