// Stand-in for MoPub's repackaged Volley toolbox BaseHttpStack: the stack contract that answers with
// Volley's own HttpResponse.
package com.mopub.volley.toolbox;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Performs a request with extra headers.
 */
public abstract class BaseHttpStack {
    public abstract HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
