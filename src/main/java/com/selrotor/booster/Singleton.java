/*
 * An eagerly created single instance whose identity method returns its argument unchanged.
 */
package com.selrotor.booster;

public class Singleton {

    private static Singleton instance = new Singleton();

    public static Singleton getInstance() {
        return instance;
    }

    public <T> T identity(T obj) {
        return obj;
    }
}
