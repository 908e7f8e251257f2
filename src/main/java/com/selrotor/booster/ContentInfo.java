package com.selrotor.booster;

/**
 * What a card is told by the placement showing it: the placement's name, used in the card's
 * analytics, and the listener that hears which content the user picked.
 */
public interface ContentInfo extends SelectionListener {

    String getPlacement();
}
