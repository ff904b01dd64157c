package com.zenvozo.carrymap.sdk.geometry;

import java.util.List;

/**
 * Spatial relations between geometries.
 */
public final class TopologicalOperator {

    private TopologicalOperator() {
    }

    /**
     * Even-odd test over all rings, so a point in a hole is outside. The point is projected into
     * the polygon's spatial reference first.
     */
    public static boolean isInsidePolygon(Geometry polygon, GeoPoint point) {
        GeoPoint p = point.castToProjection(polygon.getSpatialReference());
        boolean inside = false;
        for (List<GeoPoint> ring : polygon.getParts()) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                GeoPoint a = ring.get(i), b = ring.get(j);
                if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
