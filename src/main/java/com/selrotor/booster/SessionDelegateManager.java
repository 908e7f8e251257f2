/*
 * Singleton holding one replaceable SessionDelegate, initially a DefaultSessionDelegate; it only
 * stores the delegate and offers no getter.
 */
package com.selrotor.booster;

public class SessionDelegateManager {
    private static volatile SessionDelegateManager instance = null;

    private SessionDelegate delegate = new DefaultSessionDelegate();

    private SessionDelegateManager() {
    }

    /**
     * Double-checked locking over a volatile field creates exactly one instance.
     */
    public static SessionDelegateManager getInstance(){
        if(instance == null){
            synchronized (SessionDelegateManager.class){
                if(instance == null){
                    instance = new SessionDelegateManager();
                }
            }
        }
        return instance;
    }

    public void setDelegate(SessionDelegate delegate) {
        this.delegate = delegate;
    }

}
