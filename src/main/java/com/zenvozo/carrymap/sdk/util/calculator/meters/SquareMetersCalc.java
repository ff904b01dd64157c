/*
 * Sums a signed edge term over each ring's points, taken in WGS84 degrees, and scales the sum to
 * an area in square metres. The base class divides that area by 1e-4, 1 and 1e6 to give it in
 * square centimetres, metres and kilometres.
 */
package com.zenvozo.carrymap.sdk.util.calculator.meters;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

import java.util.List;

/**
 * Geodesic area of the rings on the WGS84 sphere, in square centimetres, metres and kilometres.
 * Rings of opposite winding (holes) are subtracted.
 */
public class SquareMetersCalc extends Calculator {
    private static final long serialVersionUID = 1L;
    /**
     * This is the equatorial radius in metres, and the result grows with its square.
     */
    private static final double RADIUS = 6378137.0;

    public SquareMetersCalc(int centimetersResId, int metersResId, int kilometersResId) {
        super(new int[]{centimetersResId, metersResId, kilometersResId}, new double[]{1e-4, 1, 1e6});
    }

    @Override
    protected double measure(Geometry geometry) {
        double area = 0;
        for (List<GeoPoint> ring : geometry.getParts()) {
            // j trails i by one point, so the first edge runs from the last point back to the
            // first. Each ring is closed without a repeated point, and a repeated closing point
            // only adds a zero-length edge.
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                GeoPoint a = ring.get(j).castToProjection(SpatialReference.wgs84());
                GeoPoint b = ring.get(i).castToProjection(SpatialReference.wgs84());
                // Each edge adds its longitude span in radians times two plus the sines of its end
                // latitudes. This is why the summed total is multiplied by the squared radius and
                // halved.
                area += Math.toRadians(b.x - a.x)
                        * (2 + Math.sin(Math.toRadians(a.y)) + Math.sin(Math.toRadians(b.y)));
            }
        }
        // abs is taken only once, after every ring has been added with its sign.
        return Math.abs(area * RADIUS * RADIUS / 2);
    }
}
