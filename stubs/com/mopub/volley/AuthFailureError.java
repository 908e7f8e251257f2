// Stand-in for MoPub's repackaged Volley AuthFailureError: a request failed authentication.
package com.mopub.volley;

/**
 * Thrown when a request cannot be authenticated.
 */
public class AuthFailureError extends Exception {
    public AuthFailureError(String message) {
        super(message);
    }
}
