package com.zenvozo.carrymap.sdk.geometry;

import android.location.Location;

import java.io.Serializable;

/**
 * A point: x is the longitude or easting, y the latitude or northing.
 */
public class GeoPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Radius of the Web Mercator sphere (WGS84 semi-major axis), metres.
     */
    static final double RADIUS = 6378137.0;

    public double x;
    public double y;
    private SpatialReference spatialReference;

    public GeoPoint(double x, double y, SpatialReference spatialReference) {
        this.x = x;
        this.y = y;
        this.spatialReference = spatialReference;
    }

    /**
     * The location's longitude and latitude, projected to the given spatial reference.
     */
    public GeoPoint(Location location, SpatialReference spatialReference) {
        this(location.getLongitude(), location.getLatitude(), SpatialReference.wgs84());
        project(spatialReference);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * Returns a new point in the given spatial reference; this one is left as it is.
     */
    public GeoPoint castToProjection(SpatialReference sr) {
        GeoPoint point = new GeoPoint(x, y, spatialReference);
        point.project(sr);
        return point;
    }

    /**
     * Projects this point in place.
     */
    public void project(SpatialReference sr) {
        double[] xy = project(x, y, spatialReference, sr);
        x = xy[0];
        y = xy[1];
        spatialReference = sr;
    }

    /**
     * The geodesic (great circle) distance to the other point, in the given units.
     */
    public double distance(GeoPoint other, UnitConverter.LinearUnits units) {
        GeoPoint a = castToProjection(SpatialReference.wgs84()), b = other.castToProjection(SpatialReference.wgs84());
        double lat1 = Math.toRadians(a.y), lat2 = Math.toRadians(b.y);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b.x - a.x) / 2), 2);
        return 2 * RADIUS * Math.asin(Math.min(1, Math.sqrt(h))) / units.meters;
    }

    /**
     * Projects x, y between WGS84 and spherical Web Mercator. Between equal or unknown projections
     * the coordinates are kept.
     */
    static double[] project(double x, double y, SpatialReference from, SpatialReference to) {
        String f = from.getProjection(), t = to.getProjection();
        if (SpatialReference.WGS84.equals(f) && SpatialReference.WEB_MERCATOR.equals(t)) {
            double lat = Math.max(-85.0511287798, Math.min(85.0511287798, y));
            return new double[]{RADIUS * Math.toRadians(x),
                    RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
        }
        if (SpatialReference.WEB_MERCATOR.equals(f) && SpatialReference.WGS84.equals(t)) {
            return new double[]{Math.toDegrees(x / RADIUS),
                    Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2)};
        }
        return new double[]{x, y};
    }
}
