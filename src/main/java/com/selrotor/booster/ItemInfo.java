/*
 * Plain pair of a text value and an integer index.
 */
package com.selrotor.booster;

public class ItemInfo {
    public String text;
    public int index;
}
