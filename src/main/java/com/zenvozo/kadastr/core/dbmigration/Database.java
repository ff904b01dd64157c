package com.zenvozo.kadastr.core.dbmigration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvozo.ade.core.ADE;

import java.util.List;

/**
 * The SQLite database of the app's old versions, read once to move its favorites into Realm. A
 * fresh install gets an empty one.
 */
public class Database
{
    private static final String NAME = "KadastrRU.db";
    private static SQLiteDatabase database;

    private static synchronized SQLiteDatabase open()
    {
        if (database == null)
        {
            database = ADE.getContext().openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
            FavoritesTable.create(database);
        }
        return database;
    }

    /**
     * The JSON text of every stored favorite.
     */
    public static List<String> getFavorites()
    {
        return FavoritesTable.getObjects(open());
    }

    public static synchronized void Close()
    {
        if (database != null)
        {
            database.close();
            database = null;
        }
    }
}
