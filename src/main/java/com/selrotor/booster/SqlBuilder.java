package com.selrotor.booster;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Builds the INSERT, DELETE and UPDATE statements StatementCache compiles; every value is a "?"
 * parameter and names are quoted.
 */
final class SqlBuilder {

    static String createInsert(String insertInto, String table, String[] columns) {
        String[] marks = new String[columns.length];
        Arrays.fill(marks, "?");
        return insertInto + '"' + table + "\" (\"" + TextUtils.join("\",\"", columns) + "\") VALUES ("
                + TextUtils.join(",", marks) + ")";
    }

    static String createDelete(String table, String[] whereColumns) {
        return "DELETE FROM \"" + table + "\" WHERE " + assign(whereColumns, " AND ");
    }

    static String createUpdate(String table, String[] columns, String[] whereColumns) {
        return "UPDATE \"" + table + "\" SET " + assign(columns, ",") + " WHERE " + assign(whereColumns, " AND ");
    }

    /** "a"=?,"b"=? for the separator ",". */
    private static String assign(String[] columns, String separator) {
        return '"' + TextUtils.join("\"=?" + separator + '"', columns) + "\"=?";
    }
}
