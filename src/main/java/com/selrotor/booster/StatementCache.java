/*
 * Keeps one insert, one delete and one update statement for a single table and column set, so
 * callers can reuse compiled SQL. Each getter builds its SQL text through SqlBuilder from the
 * table name and columns given to the constructor. It then compiles the text against the database
 * and stores the first result under this object's lock. Later calls return the stored statement.
 */
package com.selrotor.booster;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

// Statements are compiled lazily; if another thread stored one first, the duplicate is closed.
public class StatementCache {

    private final SQLiteDatabase database;
    private final String tableName;
    /**
     * Used by insert and update. Delete uses only whereColumns.
     */
    private final String[] columns;
    private final String[] whereColumns;
    private SQLiteStatement insertStatement;
    private SQLiteStatement deleteStatement;
    private SQLiteStatement updateStatement;

    public StatementCache(SQLiteDatabase database, String tableName, String[] columns, String[] whereColumns) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.whereColumns = whereColumns;
    }

    public SQLiteStatement getInsertStatement() {
        // The first check is done without the lock. Once a statement is stored, later calls skip
        // compiling entirely.
        if (insertStatement == null) {
            String insertSQl = SqlBuilder.createInsert("INSERT INTO ", tableName, columns);
            SQLiteStatement insert = database.compileStatement(insertSQl);
            // The lock covers only the check-and-store. Compiling happens before it, so other
            // threads are not blocked during compilation.
            synchronized (this) {
                if (insertStatement == null) {
                    insertStatement = insert;
                }
            }
            // Runs after the lock is released. If another thread's statement was stored first,
            // this thread's copy is closed, and the caller gets the stored statement.
            if (insertStatement != insert) {
                insert.close();
            }
        }
        return insertStatement;
    }

    public SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            // The delete text is built from whereColumns alone.
            String deleteSQL = SqlBuilder.createDelete(tableName, whereColumns);
            SQLiteStatement delete = database.compileStatement(deleteSQL);
            synchronized (this) {
                if (deleteStatement == null) {
                    deleteStatement = delete;
                }
            }
            if (deleteStatement != delete) {
                delete.close();
            }
        }
        return deleteStatement;
    }

    public SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            // The update text needs both the column list and whereColumns.
            String updateSQL = SqlBuilder.createUpdate(tableName, columns, whereColumns);
            SQLiteStatement update = database.compileStatement(updateSQL);
            synchronized (this) {
                if (updateStatement == null) {
                    updateStatement = update;
                }
            }
            if (updateStatement != update) {
                update.close();
            }
        }
        return updateStatement;
    }
}
