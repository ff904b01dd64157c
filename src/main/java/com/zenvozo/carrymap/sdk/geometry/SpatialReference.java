package com.zenvozo.carrymap.sdk.geometry;

import java.io.Serializable;

/**
 * A coordinate system given by its well-known id. WGS84 (4326) and Web Mercator (102100, 3857 and
 * their older ids) are known; their points can be projected into each other.
 */
public class SpatialReference implements Serializable {
    private static final long serialVersionUID = 1L;

    static final String WGS84 = "EPSG:4326", WEB_MERCATOR = "EPSG:3857";

    private final int wkid;

    public SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    /**
     * A spatial reference given by the engine as a handle, which is its wkid.
     */
    public SpatialReference(long handle) {
        this((int) handle);
    }

    public static SpatialReference wgs84() {
        return new SpatialReference(4326);
    }

    /**
     * The engine knows a spatial reference by its wkid.
     */
    public long getHandle() {
        return wkid;
    }

    public boolean isUnknown() {
        return getProjection() == null;
    }

    /**
     * The same string for every id of one projection, null for an unknown id.
     */
    public String getProjection() {
        switch (wkid) {
            case 4326:
                return WGS84;
            case 102100:
            case 102113:
            case 3857:
            case 3785:
            case 900913:
                return WEB_MERCATOR;
            default:
                return null;
        }
    }
}
