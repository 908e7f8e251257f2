/*
 * Session event tagged with an int type given at construction.
 */
package com.selrotor.booster;

public class SessionEvent {

    private int type = -1;

    public SessionEvent(int type) {
        this.type = type;
    }

}
