/*
 * Reads and writes one GeoPackage feature table through the SQLite database that GPKGWorkspace
 * stores on the native object. The table name, geometry column, geometry type name and srs id are
 * also read from that object, by key. Searches and deletes build SQL with quoted identifiers and
 * pass the where clause's SQL text to SQLite as the selection. Inserts go in as ContentValues, and
 * a Geometry is turned into GeoPackage binary with the table's srs id. The database is shared with
 * the workspace and is never closed here.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

/**
 * The rows of a GeoPackage feature table. Geometries are stored as GeoPackage binary: an 8 byte
 * header ("GP", version, flags, srs id) before the WKB.
 */
public class FeatureClass extends RCNativeObject {
    private final transient SQLiteDatabase db;
    private final String name;

    /**
     * The handle must be one built by GPKGWorkspace.openDataSet, which sets the Db and Name keys
     * read here; the other keys are read on each call.
     */
    public FeatureClass(long handle) {
        super(handle);
        db = (SQLiteDatabase) Native.ObjectGet(handle, "Db");
        name = (String) Native.ObjectGet(handle, "Name");
    }

    public String getName() {
        return name;
    }

    public Geometry.Type getGeometryType() {
        String type = String.valueOf(Native.ObjectGet(getHandle(), "GeometryTypeName"));
        // A multi type maps like its single form because of contains, e.g. MULTILINESTRING gives
        // POLYLINE; GEOMETRY or a missing name, which becomes the text null, gives EMPTY.
        return type.contains("POLYGON") ? Geometry.Type.POLYGON : type.contains("LINESTRING") ? Geometry.Type.POLYLINE
                : type.contains("POINT") ? Geometry.Type.POINT : Geometry.Type.EMPTY;
    }

    /**
     * The field of that name, or null when the table has no such column.
     */
    public Field getField(String fieldName) {
        // table_info returns one row per column, with the column name at index 1 and its
        // primary-key position at index 5, which is zero when the column is not part of the key.
        android.database.Cursor c = db.rawQuery("PRAGMA table_info(" + GPKGWorkspace.quote(name) + ")", null);
        try {
            while (c.moveToNext()) {
                // Matching ignores case, but the returned Field keeps the table's own spelling,
                // e.g. asking for NAME returns a field named name.
                if (c.getString(1).equalsIgnoreCase(fieldName)) {
                    // Only the key column and the registered geometry column get their own types,
                    // and the geometry match is case-sensitive; every other column is reported as
                    // STRING, whatever its declared type.
                    return new Field(c.getString(1), c.getInt(5) > 0 ? Field.Type.OID
                            : c.getString(1).equals(Native.ObjectGet(getHandle(), "GeometryColumn")) ? Field.Type.GEOMETRY
                            : Field.Type.STRING);
                }
            }
            return null;
        } finally {
            c.close();
        }
    }

    public void addField(Field field) {
        // The geometry type name passed here is GEOMETRY, so a geometry field added later is
        // declared with that generic type.
        db.execSQL("ALTER TABLE " + GPKGWorkspace.quote(name) + " ADD COLUMN " + GPKGWorkspace.quote(field.getName())
                + " " + GPKGWorkspace.columnType(field, "GEOMETRY"));
    }

    private static String where(QueryFilter filter) {
        // A filter without a where clause gives null, which SQLite treats as no condition, so
        // every row is selected or deleted.
        return filter.getWhereClause() == null ? null : filter.getWhereClause().getSql();
    }

    /**
     * The rows the filter's where clause selects, with its fields (all when none are named).
     */
    public Cursor search(QueryFilter filter) {
        List<Field> fields = filter.getFields();
        String[] columns = null;
        // When no fields are named, columns stays null and the query returns every column.
        if (!fields.isEmpty()) {
            columns = new String[fields.size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = GPKGWorkspace.quote(fields.get(i).getName());
            }
        }
        // The returned Cursor takes over the Android cursor, and the caller must dispose it.
        return new Cursor(db.query(GPKGWorkspace.quote(name), columns, where(filter), null, null, null, null));
    }

    /**
     * Adds a row; the values are bound as parameters and a geometry is written as GeoPackage binary.
     */
    public void insert(Map<Field, Object> values) {
        ContentValues row = new ContentValues();
        for (Map.Entry<Field, Object> entry : values.entrySet()) {
            String column = GPKGWorkspace.quote(entry.getKey().getName());
            Object value = entry.getValue();
            // Only Geometry values are stored as blobs; the column's declared type is not checked.
            if (value instanceof Geometry) {
                byte[] wkb = ((Geometry) value).toWkb().data;
                // The layout is magic GP, version 0, flags 1 (little-endian with no envelope,
                // under the GeoPackage encoding), then the srs id as a little-endian 4-byte int,
                // then the WKB. For example, a one-point MultiPoint of 30 bytes becomes a 38-byte
                // blob.
                row.put(column, ByteBuffer.allocate(8 + wkb.length).order(ByteOrder.LITTLE_ENDIAN)
                        .put(new byte[]{'G', 'P', 0, 1}).putInt(((Long) Native.ObjectGet(getHandle(), "SR")).intValue())
                        .put(wkb).array());
            } else {
                // Every other value is stored as its toString text, so numbers are written as
                // text; null stores SQL NULL.
                row.put(column, value == null ? null : value.toString());
            }
        }
        // insertOrThrow raises SQLException when the row breaks a constraint, instead of returning
        // -1.
        db.insertOrThrow(GPKGWorkspace.quote(name), null, row);
    }

    public void delete(QueryFilter filter) {
        // A null where clause deletes every row of the table.
        db.delete(GPKGWorkspace.quote(name), where(filter), null);
    }
}
