// Stand-in for MoPub's repackaged Volley Header: one HTTP header.
package com.mopub.volley;

/**
 * A header name and value.
 */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
