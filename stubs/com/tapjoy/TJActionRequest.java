// Stand-in for the Tapjoy SDK's TJActionRequest: a purchase or reward request raised by shown content.
// The blank content raises none and the code reads nothing from one, so it declares nothing.
package com.tapjoy;

/**
 * A request raised by content, passed to the purchase and reward callbacks.
 */
public interface TJActionRequest {
}
