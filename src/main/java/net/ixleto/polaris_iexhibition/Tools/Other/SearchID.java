/*
 * Answers whether one key value is already present in a given SQLite table, using a single query
 * on that key column.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Tells whether a reference table already holds a row, so that a download updates it instead of
 * inserting it again.
 */
public class SearchID {

    /** True when table has a row whose keyColumn equals value. */
    public static boolean updateSearchID(SQLiteDatabase db, String table, String keyColumn, String value) {
        // Only the value is bound as a selection argument. The table and keyColumn are
        // concatenated into the SQL, so callers must pass fixed table and column names.
        Cursor cursor = db.query(table, new String[]{keyColumn}, keyColumn + "=?", new String[]{value}, null, null, null);
        try {
            // moveToFirst is true exactly when at least one row matched; duplicate keys still give
            // true.
            return cursor.moveToFirst();
        } finally {
            // Closed in finally, so the cursor is released even when moveToFirst throws.
            cursor.close();
        }
    }
}
