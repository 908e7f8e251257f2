/*
 * Plain holder for one stored bookmark: a numeric id, a title and a URL.
 */
package com.selrotor.booster;

public class BookmarkEntry {
    public int id;
    public String title;
    public String url;
}
