/*
 * Creates a card per entrance; DonePageListManager registers producers under getName.
 */
package com.selrotor.booster;

public interface DonePageItemProducer {
    public String getName();
    public DonePageCard getItem(String entrance);
}
