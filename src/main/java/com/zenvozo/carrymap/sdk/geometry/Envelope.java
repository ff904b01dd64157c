/*
 * Holds an axis-aligned rectangle with its spatial reference. The corners change only through
 * expand, which grows the box to cover another envelope after projecting that envelope's corners
 * with GeoPoint.project.
 */
package com.zenvozo.carrymap.sdk.geometry;

import java.io.Serializable;

/**
 * An axis-aligned rectangle in a spatial reference.
 */
public class Envelope implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Width, height and center are computed from these values on each call.
     */
    private double xmin, ymin, xmax, ymax;
    private final SpatialReference spatialReference;

    public Envelope(double xmin, double ymin, double xmax, double ymax, SpatialReference spatialReference) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
        this.spatialReference = spatialReference;
    }

    /**
     * An extent given by the engine as {xmin, ymin, xmax, ymax}.
     */
    public Envelope(double[] extent, SpatialReference spatialReference) {
        this(extent[0], extent[1], extent[2], extent[3], spatialReference);
    }

    /**
     * The whole world in WGS84.
     */
    public static Envelope world() {
        // The world in WGS84 spans -180 to 180 degrees of longitude and -90 to 90 degrees of
        // latitude.
        return new Envelope(-180, -90, 180, 90, SpatialReference.wgs84());
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public GeoPoint getCenter() {
        return new GeoPoint((xmin + xmax) / 2, (ymin + ymax) / 2, spatialReference);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * Grows this envelope in place to hold the other one, projected into this spatial reference.
     */
    public void expand(Envelope other) {
        // Only the two corners are projected, and only between WGS84 and Web Mercator; e.g. a Web
        // Mercator box reaching 6378137 metres in x stretches a WGS84 envelope to about 57.3
        // degrees east.
        double[] min = GeoPoint.project(other.xmin, other.ymin, other.spatialReference, spatialReference);
        double[] max = GeoPoint.project(other.xmax, other.ymax, other.spatialReference, spatialReference);
        xmin = Math.min(xmin, min[0]);
        ymin = Math.min(ymin, min[1]);
        xmax = Math.max(xmax, max[0]);
        ymax = Math.max(ymax, max[1]);
    }

    @Override
    public Envelope clone() {
        // The copy has its own coordinates but shares the same SpatialReference object.
        return new Envelope(xmin, ymin, xmax, ymax, spatialReference);
    }
}
