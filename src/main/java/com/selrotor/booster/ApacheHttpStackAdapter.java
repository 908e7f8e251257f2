/*
 * Adapts an HttpStack that returns Apache responses to the BaseHttpStack interface. executeRequest
 * delegates the request, reports connect timeouts as socket timeouts, and converts the status
 * code, headers and body into a Volley HttpResponse.
 */
package com.selrotor.booster;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;
import com.mopub.volley.toolbox.BaseHttpStack;
import com.mopub.volley.toolbox.HttpResponse;
import com.mopub.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class ApacheHttpStackAdapter extends BaseHttpStack {
    private final HttpStack stack;

    /**
     * @param stack The {@link HttpStack} to wrap.
     */
    public ApacheHttpStackAdapter(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public HttpResponse executeRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        org.apache.http.HttpResponse apacheResp;
        try {
            apacheResp = stack.performRequest(request, additionalHeaders);
        } catch (ConnectTimeoutException e) {
            // Report connect timeouts as socket timeouts.
            throw new SocketTimeoutException(e.getMessage());
        }

        int statusCode = apacheResp.getStatusLine().getStatusCode();
        Header[] headers = apacheResp.getAllHeaders();
        // Each Apache header becomes a Volley Header with the same name and value, in the same
        // order, sized to the header count up front.
        List<com.mopub.volley.Header> headerList = new ArrayList<>(headers.length);
        for (Header header : headers) {
            headerList.add(new com.mopub.volley.Header(header.getName(), header.getValue()));
        }

        // A response with no entity gets a body-less HttpResponse, so the size check below never
        // runs for it.
        if (apacheResp.getEntity() == null) {
            return new HttpResponse(statusCode, headerList);
        }

        long contentLength = apacheResp.getEntity().getContentLength();
        // The length must survive a round trip through int, because HttpResponse takes an int
        // length. For example, 3,000,000,000 becomes a different int and throws, while -1 (unknown
        // length) casts back unchanged and passes.
        if ((int)contentLength != contentLength) {
            throw new IOException("Response too large: " + contentLength);
        }

        // The entity's content stream is passed to HttpResponse unread, so whoever consumes the
        // response reads the body.
        return new HttpResponse(statusCode, headerList, (int)apacheResp.getEntity().getContentLength(),
                apacheResp.getEntity().getContent()
        );

    }
}
