/*
 * Holds the Android cursor that a feature-class search returns; isEmpty checks its row count, and
 * dispose closes it.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

/**
 * The rows found by a search.
 */
public class Cursor {
    private final android.database.Cursor cursor;

    Cursor(android.database.Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean isEmpty() {
        return cursor.getCount() == 0;
    }

    public void dispose() {
        cursor.close();
    }
}
