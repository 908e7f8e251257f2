/*
 * Callback receiving a channel name and its possibly null message.
 */
package com.selrotor.booster;

public interface MessageListener {
    void onMessage(String channel, Message message);
}
