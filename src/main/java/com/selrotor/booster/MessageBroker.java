/*
 * Publish/subscribe hub keyed by channel name. dispatch calls a channel's listeners synchronously
 * on the caller's thread, while post runs the same dispatch on the main thread and blocks a
 * background caller until it finishes. Each Channel keeps its listeners in insertion order without
 * duplicates, and the broker removes a channel from the map when it loses its last listener.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MessageBroker {
    class Channel{
        private final List<MessageListener> listeners = new ArrayList<MessageListener>();

        private Channel(){}

        boolean isEmpty(){
            return listeners.isEmpty();
        }

        /**
         * Null and already present listeners are ignored, so a listener gets each message on a
         * channel once.
         */
        void addListener(MessageListener listener){
            synchronized (this){
                if(listener != null && !listeners.contains(listener)){
                    listeners.add(listener);
                }
            }
        }

        boolean removeListener(MessageListener listener){
            synchronized (this){
                return listeners.remove(listener);
            }
        }

        /**
         * Copies the listeners under the lock and calls them outside it, so a listener may
         * subscribe or unsubscribe during delivery; such changes apply from the next dispatch.
         */
        void dispatch(String channel, Message message){
            MessageListener[] array;
            synchronized (this){
                array = new MessageListener[listeners.size()];
                listeners.toArray(array);
            }

            for(MessageListener listener : array){
                listener.onMessage(channel, message);
            }
        }

    }

    /**
     * notifyObservers only calls observers after setChanged, so the no-op observer registered here
     * is never invoked.
     */
    public MessageBroker(){
        Observable observable = new Observable();
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
            }
        });
        observable.notifyObservers("test");
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HashMap<String, Channel> channels = new HashMap<String, Channel>();

    /**
     * A null listener is rejected before any channel is created, so the map gains no empty
     * channel.
     */
    public void addListener(String channel, MessageListener listener){
        if (listener != null) {
            synchronized (channels) {
                Channel c = channels.get(channel);
                if (c == null) {
                    c = new Channel();
                    channels.put(channel, c);
                }
                c.addListener(listener);
            }
        }
    }

    public void removeListener(String channel, MessageListener listener) {
        synchronized (channels){
            Channel c = channels.get(channel);
            if (c != null) {
                c.removeListener(listener);
                if (c.isEmpty()) {
                    channels.remove(channel);
                }
            }
        }
    }

    /**
     * Uses the iterator's remove so emptied channels can be dropped while walking the map.
     */
    public void removeListenerFromAll(MessageListener listener){
        synchronized (channels) {
            for (Iterator<Map.Entry<String, Channel>> ite = channels.entrySet().iterator(); ite.hasNext();) {
                Channel c = ite.next().getValue();
                c.removeListener(listener);
                if (c.isEmpty()) {
                    ite.remove();
                }
            }
        }
    }

    public void dispatch(String channel) {
        dispatch(channel, (Message) null);
    }

    /**
     * Only the lookup holds the map lock; a channel with no listeners is a silent no-op.
     */
    public void dispatch(final String channel, Message message) {
        Logger3.d(channel + " " + message);
        Channel c;
        synchronized (channels) {
            c = channels.get(channel);
        }

        if (c != null) {
            c.dispatch(channel, message);
        }
    }

    public void post(final String channel) {
        post(channel, null);
    }

    public void post(final String channel, final Message message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatch(channel, message);
            }
        });
    }

    /**
     * On the main thread the runnable runs at once. Otherwise the caller holds lock while posting
     * and wait() releases it; the posted task can only take lock to notify after the wait has
     * begun, so the wakeup is not lost.
     */
    private void runOnMainThread(final Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            final Object lock = new Object();
            synchronized (lock) {
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    });
                    lock.wait();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

}
