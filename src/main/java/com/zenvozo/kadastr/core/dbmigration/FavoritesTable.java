/*
 * Creates and reads a SQLite table that maps a unique text cadastre number to a JSON text value;
 * getObjects returns every stored JSON string in row order.
 */
package com.zenvozo.kadastr.core.dbmigration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTable
{
    private static final String NAME = "Favorites";
    private static final String KEY_FIELD = "CadNum";
    private static final String VALUE_FIELD = "JsonString";

    public static void create(SQLiteDatabase database)
    {
        String query = "CREATE TABLE IF NOT EXISTS " + NAME + "(";
        query += KEY_FIELD + " TEXT UNIQUE,";
        query += VALUE_FIELD + " TEXT";
        query += ")";
        database.execSQL(query);
    }

    public static List<String> getObjects(SQLiteDatabase database)
    {
        List<String> list = new ArrayList<>();
        // The projection lists the key first and the value second, so column index 1 below is the
        // JSON value.
        Cursor cursor = database.query(NAME, new String[] {KEY_FIELD, VALUE_FIELD}, null, null, null, null, null);
        try
        {
            if (cursor.moveToFirst())
                do
                {
                    String value = cursor.getString(1);
                    // Rows whose value is SQL NULL or the text "null" in any letter case are
                    // skipped, so an empty table or a table of only such rows yields an empty
                    // list.
                    if (value != null && value.equalsIgnoreCase("null") == false)
                        list.add(value);
                }
                while (cursor.moveToNext());
        }
        finally
        {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            cursor.close();
        }
        return list;
    }
}
