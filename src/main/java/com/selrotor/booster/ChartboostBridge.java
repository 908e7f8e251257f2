package com.selrotor.booster;

/**
 * Types BoosterConfig keeps for the Chartboost side: a report listener, a request callback and
 * the network state. Nothing calls the listener or callback yet, so they declare no methods.
 */
public final class ChartboostBridge {

    public interface Listener {
    }

    public interface Callback {
    }

    /** Only UNKNOWN, the state before any is seen, is used so far. */
    public enum NetworkState {
        UNKNOWN
    }
}
