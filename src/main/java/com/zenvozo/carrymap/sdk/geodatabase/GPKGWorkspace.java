package com.zenvozo.carrymap.sdk.geodatabase;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.io.File;

/**
 * A GeoPackage file (an SQLite database with the gpkg_* tables) whose feature tables are opened as
 * feature classes.
 */
public class GPKGWorkspace {
    private final File file;
    /**
     * Handed to each FeatureClass through the native object, so closing it affects all of them.
     */
    private final SQLiteDatabase db;

    /**
     * Opens an existing GeoPackage; throws when it cannot be opened.
     */
    public GPKGWorkspace(File file) {
        // OPEN_READWRITE does not create the file, so a missing file, or one SQLite cannot open,
        // throws from here.
        this(file, SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE));
    }

    private GPKGWorkspace(File file, SQLiteDatabase db) {
        this.file = file;
        this.db = db;
    }

    /**
     * Creates (or opens) the file with the GeoPackage tables; null when that fails.
     */
    public static GPKGWorkspace createOrNull(File file) {
        try {
            // Opening an existing file keeps its data; the statements below add only what is
            // missing.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("PRAGMA application_id = 1196444487"); // "GPKG"
            db.execSQL("PRAGMA user_version = 10200");
            // IF NOT EXISTS leaves each table as it is when the file already has it, so running
            // this on an existing GeoPackage keeps its rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS gpkg_spatial_ref_sys (srs_name TEXT NOT NULL, srs_id INTEGER PRIMARY KEY,"
                    + " organization TEXT NOT NULL, organization_coordsys_id INTEGER NOT NULL, definition TEXT NOT NULL, description TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS gpkg_contents (table_name TEXT PRIMARY KEY, data_type TEXT NOT NULL, identifier TEXT UNIQUE,"
                    + " description TEXT DEFAULT '', last_change DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ','now')),"
                    + " min_x DOUBLE, min_y DOUBLE, max_x DOUBLE, max_y DOUBLE, srs_id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS gpkg_geometry_columns (table_name TEXT NOT NULL, column_name TEXT NOT NULL,"
                    + " geometry_type_name TEXT NOT NULL, srs_id INTEGER NOT NULL, z TINYINT NOT NULL, m TINYINT NOT NULL,"
                    + " PRIMARY KEY (table_name, column_name))");
            return new GPKGWorkspace(file, db);
        } catch (SQLException e) {
            // SQLiteException is a subclass of SQLException, so a file that cannot be opened or
            // written also ends here.
            return null;
        }
    }

    static String quote(String identifier) {
        // Doubles each embedded double quote and wraps the result in quotes, e.g. my"t becomes
        // "my""t", so any table or column name can be used as an identifier.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Column types: the geometry column is declared with its geometry type name, as GeoPackage
     * wants.
     */
    static String columnType(Field field, String geometryTypeName) {
        // An OID column becomes the integer key, which SQLite fills in when an insert leaves it
        // out.
        switch (field.getType()) {
            case OID:
                return "INTEGER PRIMARY KEY AUTOINCREMENT";
            case GEOMETRY:
                return geometryTypeName;
            default:
                return "TEXT";
        }
    }

    /**
     * The feature table with its contents entry and geometry column; zAware marks z values.
     */
    public FeatureClass createFeatureClass(String name, Field[] fields, Geometry.Type geometryType,
                                           SpatialReference spatialReference, Envelope extent, boolean zAware) {
        // These names match what Geometry.toWkb writes: a Polygon for polygons, a MultiLineString
        // for polylines and a MultiPoint for points; any other type is declared GEOMETRY.
        String typeName = geometryType == Geometry.Type.POLYGON ? "POLYGON" : geometryType == Geometry.Type.POLYLINE
                ? "MULTILINESTRING" : geometryType == Geometry.Type.POINT ? "MULTIPOINT" : "GEOMETRY";
        // The handle of a SpatialReference is its wkid, so WGS84 gives srs id 4326.
        long srsId = spatialReference.getHandle();
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(name)).append(" (");
        String geometryColumn = null;
        for (int i = 0; i < fields.length; i++) {
            // Columns follow the array order; if more than one field is GEOMETRY, the last one is
            // registered as the geometry column.
            sql.append(i == 0 ? "" : ", ").append(quote(fields[i].getName())).append(' ').append(columnType(fields[i], typeName));
            if (fields[i].getType() == Field.Type.GEOMETRY) {
                geometryColumn = fields[i].getName();
            }
        }
        // The table and its metadata rows commit together: if any statement throws, endTransaction
        // rolls all of them back and the exception propagates.
        db.beginTransaction();
        try {
            db.execSQL(sql.append(')').toString());
            // OR IGNORE keeps an existing row for this srs id, so several tables can share it; a
            // new row is named like EPSG:4326, with the definition undefined.
            db.execSQL("INSERT OR IGNORE INTO gpkg_spatial_ref_sys (srs_name, srs_id, organization, organization_coordsys_id, definition)"
                    + " VALUES (?, ?, 'EPSG', ?, 'undefined')", new Object[]{"EPSG:" + srsId, srsId, srsId});
            // gpkg_contents keys on table_name and keeps identifier unique, so reusing a name
            // fails here if CREATE TABLE has not already failed.
            db.execSQL("INSERT INTO gpkg_contents (table_name, data_type, identifier, min_x, min_y, max_x, max_y, srs_id)"
                    + " VALUES (?, 'features', ?, ?, ?, ?, ?, ?)", new Object[]{name, name, extent.getXMin(),
                    extent.getYMin(), extent.getXMax(), extent.getYMax(), srsId});
            // Without a geometry field no row is written here, and openDataSet's left join still
            // finds the table.
            if (geometryColumn != null) {
                db.execSQL("INSERT INTO gpkg_geometry_columns (table_name, column_name, geometry_type_name, srs_id, z, m)"
                        + " VALUES (?, ?, ?, ?, ?, 0)", new Object[]{name, geometryColumn, typeName, srsId, zAware ? 1 : 0});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The new class is read back from the metadata just written, so it sees exactly what a
        // later openDataSet would see.
        return openDataSet(name);
    }

    /**
     * The feature class of the feature table, or null when the GeoPackage has none of that name.
     */
    public FeatureClass openDataSet(String name) {
        // Only rows with data_type features count, and the left join keeps tables that have no
        // geometry column.
        Cursor c = db.rawQuery("SELECT c.min_x, c.min_y, c.max_x, c.max_y, c.srs_id, g.column_name, g.geometry_type_name"
                + " FROM gpkg_contents c LEFT JOIN gpkg_geometry_columns g ON g.table_name = c.table_name"
                + " WHERE c.table_name = ? AND c.data_type = 'features'", new String[]{name});
        try {
            // When there is no such feature table, nothing is created on the native side.
            if (!c.moveToFirst()) {
                return null;
            }
            // These are the keys FeatureClass reads: Db and Name when it is constructed, and SR,
            // GeometryColumn and GeometryTypeName on later calls.
            long h = Native.ObjectCreate("FeatureClass");
            Native.ObjectSet(h, "Db", db);
            Native.ObjectSet(h, "Path", file.getPath());
            Native.ObjectSet(h, "Name", name);
            // The extent order is min x, min y, max x, max y, the order that Envelope's array
            // constructor expects.
            Native.ObjectSet(h, "Extent", new double[]{c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3)});
            Native.ObjectSet(h, "SR", c.getLong(4));
            Native.ObjectSet(h, "GeometryColumn", c.getString(5));
            Native.ObjectSet(h, "GeometryTypeName", c.getString(6));
            return new FeatureClass(h);
        } finally {
            // The cursor is closed on every path, including the early null return.
            c.close();
        }
    }

    public void dispose() {
        // Closes the database shared with every FeatureClass opened from this workspace.
        db.close();
    }
}
