/*
 * Static facade over one shared MessageBroker: subscription changes are serialized on the class
 * lock, send delivers on the caller's thread and post on the main thread.
 */
package com.selrotor.booster;

public class Messenger2 {
    private final static MessageBroker broker = new MessageBroker();

    public synchronized static void subscribe(String channel, MessageListener listener){
        broker.addListener(channel, listener);
    }

    public synchronized static void unsubscribe(String channel, MessageListener listener){
        broker.removeListener(channel, listener);
    }

    public synchronized static void unsubscribe(MessageListener listener){
        broker.removeListenerFromAll(listener);
    }

    /**
     * Delivers a null message to the channel's listeners.
     */
    public static void send(String channel){
        broker.dispatch(channel);
    }

    public static void send(String channel, Message message){
        broker.dispatch(channel, message);
    }

    public static void post(String channel){
        broker.post(channel);
    }

    public static void post(String channel, Message message){
        broker.post(channel, message);
    }
}
