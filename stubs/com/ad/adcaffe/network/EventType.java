// Stand-in for the AdCaffe SDK's EventType: the kind of a tracking event.
package com.ad.adcaffe.network;

/**
 * Kinds of AdCaffe tracking events the code sends.
 */
public enum EventType {
    STANDARD
}
