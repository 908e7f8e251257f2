// Stand-in for MoPub's repackaged Volley Request: one HTTP request of a request queue. The code only
// passes requests through to an HttpStack, so it declares nothing.
package com.mopub.volley;

/**
 * A request whose response parses to T.
 */
public abstract class Request<T> {
}
