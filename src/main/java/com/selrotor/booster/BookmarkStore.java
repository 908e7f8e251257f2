package com.selrotor.booster;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The safe browser's bookmarks, kept in their own SQLite database. Callers use it from worker
 * threads; SQLiteOpenHelper serializes the access.
 */
public class BookmarkStore extends BaseSqliteHelper {
    private static final String DATABASE_NAME = "safe_browsing_bookmarks.db";
    private static final String TABLE_NAME = "bookmarks";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String URL = "url";

    private static BookmarkStore instance;

    private BookmarkStore() {
        super(AppContext2.getContext(), DATABASE_NAME, null, 1);
    }

    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT, "
                + URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addBookmark(BookmarkEntry entry) {
        ContentValues values = new ContentValues();
        values.put(TITLE, entry.title);
        values.put(URL, entry.url);
        entry.id = (int) getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /** Oldest first, in the order they were added. */
    public List<BookmarkEntry> getAll() {
        List<BookmarkEntry> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Null when no bookmark has this id. */
    public BookmarkEntry getBookmark(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A page is bookmarked when a bookmark has its URL and, once the page has a title, that title
     * too: the browser asks as soon as the URL changes, before the title has arrived.
     */
    public boolean isBookmarked(String title, String url) {
        String selection = URL + "=?";
        String[] args = new String[]{url};
        if (!TextUtils.isEmpty(title)) {
            selection += " AND " + TITLE + "=?";
            args = new String[]{url, title};
        }
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{ID}, selection, args, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void updateBookmark(BookmarkEntry entry, int id) {
        ContentValues values = new ContentValues();
        values.put(TITLE, entry.title);
        values.put(URL, entry.url);
        getWritableDatabase().update(TABLE_NAME, values, ID + "=?", new String[]{String.valueOf(id)});
    }

    public void removeBookmarks(List<BookmarkEntry> entries) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookmarkEntry entry : entries) {
                db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(entry.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static BookmarkEntry read(Cursor cursor) {
        BookmarkEntry entry = new BookmarkEntry();
        entry.id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
        entry.title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE));
        entry.url = cursor.getString(cursor.getColumnIndexOrThrow(URL));
        return entry;
    }
}
