/*
 * Contract for one ad item that can be ranked by price and priority and then released.
 */
package com.selrotor.booster;

public interface AdItem2 {

    String getAdId();

    double getPrice();

    int getPriority();

    void release();

}
