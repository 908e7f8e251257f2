// Stand-in for MoPub's repackaged Volley toolbox HttpStack: the legacy stack interface that answers
// with Apache HttpClient responses.
package com.mopub.volley.toolbox;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Performs a request with extra headers and returns the Apache response.
 */
public interface HttpStack {
    org.apache.http.HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
