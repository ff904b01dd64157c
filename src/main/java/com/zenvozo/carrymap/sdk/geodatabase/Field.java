/*
 * A field is identified by its name alone: equals and hashCode ignore the type, so it can key the
 * value maps given to FeatureClass.insert. The constants name the usual key, geometry and name
 * columns.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

/**
 * A field of a feature class, known by its name.
 */
public class Field {
    public enum Type {
        OID, GEOMETRY, STRING
    }

    public static final Field OID = new Field("fid", Type.OID);
    public static final Field SHAPE = new Field("geom", Type.GEOMETRY);
    public static final Field NAME = new Field("name", Type.STRING);

    private final String name;
    private final Type type;

    public Field(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Names are compared case-sensitively, e.g. fid and FID are different fields.
        return o instanceof Field && name.equals(((Field) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
