/*
 * Tests the geometry SDK on a 100 m square with a centred hole. They check that polygons and
 * multi-part polylines survive a WKB round trip. They also check that point-in-polygon excludes
 * the hole and accepts WGS84 points against a Mercator polygon, that Web Mercator projects to
 * WGS84, and that decimal degrees split into DMS.
 */
package com.zenvozo.carrymap.sdk.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Geometry rules the favourites and the panel rest on: WKB storage, the local identify's
 * point-in-polygon test, projection to WGS84 and the DMS coordinates.
 */
public class GeometryTest {
    private static final SpatialReference MERCATOR = new SpatialReference(102100);

    /** A 100 m square (Web Mercator) with a 20 m hole in the middle. */
    private static Geometry squareWithHole() {
        // The first part is the outer ring and the second is the hole inside it.
        Geometry polygon = new Geometry(Geometry.Type.POLYGON, MERCATOR);
        polygon.getParts().add(ring(0, 0, 100));
        polygon.getParts().add(ring(40, 40, 20));
        return polygon;
    }

    private static List<GeoPoint> ring(double x, double y, double size) {
        // Corners go counter-clockwise from (x, y), and the first is not repeated, so the ring is
        // left open.
        return new ArrayList<>(Arrays.asList(new GeoPoint(x, y, MERCATOR), new GeoPoint(x + size, y, MERCATOR),
                new GeoPoint(x + size, y + size, MERCATOR), new GeoPoint(x, y + size, MERCATOR)));
    }

    /**
     * Flattens every part in order into x, y pairs, so the rings and the hole compare as one
     * array.
     */
    private static double[] coordinates(Geometry geometry) {
        List<Double> values = new ArrayList<>();
        for (List<GeoPoint> part : geometry.getParts()) {
            for (GeoPoint point : part) {
                values.add(point.x);
                values.add(point.y);
            }
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Test
    public void polygonSurvivesWkbWithClosedRings() {
        Geometry.WKB wkb = squareWithHole().toWkb();
        // Only the bytes are reused, wrapped again with the same reference before reading.
        Geometry read = Geometry.fromWkb(new Geometry.WKB(wkb.data, MERCATOR));

        assertEquals(Geometry.Type.POLYGON, read.getType());
        assertEquals(2, read.getParts().size());
        // each ring comes back closed: 4 corners plus the first again
        assertArrayEquals(new double[]{0, 0, 100, 0, 100, 100, 0, 100, 0, 0, 40, 40, 60, 40, 60, 60, 40, 60, 40, 40},
                coordinates(read), 0);
        // written again, the bytes are the same
        assertArrayEquals(wkb.data, read.toWkb().data);
    }

    @Test
    public void polylinePartsSurviveWkb() {
        Geometry line = new Geometry(Geometry.Type.POLYLINE, MERCATOR);
        line.addPoint(new GeoPoint(1, 2, MERCATOR));
        line.addPoint(new GeoPoint(3, 4, MERCATOR));
        // addPoint appends to the last part, so the empty list added here makes (5, 6) start a
        // second part.
        line.getParts().add(new ArrayList<GeoPoint>());
        line.addPoint(new GeoPoint(5, 6, MERCATOR));

        Geometry read = Geometry.fromWkb(line.toWkb());

        assertEquals(Geometry.Type.POLYLINE, read.getType());
        assertEquals(2, read.getParts().size());
        assertArrayEquals(new double[]{1, 2, 3, 4, 5, 6}, coordinates(read), 0);
    }

    @Test
    public void pointInPolygonLeavesOutTheHole() {
        Geometry polygon = squareWithHole();

        // (10, 90) lies inside the square and outside the hole from (40, 40) to (60, 60); (50, 50)
        // is the hole's centre, and (150, 50) lies east of the square.
        assertTrue(TopologicalOperator.isInsidePolygon(polygon, new GeoPoint(10, 90, MERCATOR)));
        assertFalse(TopologicalOperator.isInsidePolygon(polygon, new GeoPoint(50, 50, MERCATOR)));
        assertFalse(TopologicalOperator.isInsidePolygon(polygon, new GeoPoint(150, 50, MERCATOR)));
    }

    @Test
    public void pointInWgs84IsTestedAgainstAMercatorPolygon() {
        Geometry polygon = squareWithHole();
        // about 10 m east and 90 m north of the origin
        GeoPoint inside = new GeoPoint(10 / 111319.49, 90 / 111319.49, SpatialReference.wgs84());
        GeoPoint westOfIt = new GeoPoint(-10 / 111319.49, 90 / 111319.49, SpatialReference.wgs84());

        // The WGS84 points are tested against a Mercator polygon; the second point lies just west
        // of the square's edge at x 0, so it is outside.
        assertTrue(TopologicalOperator.isInsidePolygon(polygon, inside));
        assertFalse(TopologicalOperator.isInsidePolygon(polygon, westOfIt));
    }

    @Test
    public void webMercatorToWgs84() {
        GeoPoint corner = new GeoPoint(20037508.342789244, 20037508.342789244, MERCATOR)
                .castToProjection(SpatialReference.wgs84());
        // The corner of the Mercator extent maps to longitude 180 and to the highest latitude Web
        // Mercator reaches.
        assertEquals(180, corner.x, 1e-9);
        assertEquals(85.0511287798, corner.y, 1e-9);

        // the Kremlin, in place; 3857 is the same projection as 102100
        GeoPoint moscow = new GeoPoint(4187538.68, 7509955.14, new SpatialReference(3857));
        moscow.project(SpatialReference.wgs84());
        assertEquals(37.6173, moscow.x, 1e-4);
        assertEquals(55.7558, moscow.y, 1e-4);
        // Projecting back to Mercator restores the first y to within a micrometre.
        assertEquals(7509955.14, moscow.castToProjection(MERCATOR).y, 1e-6);
    }

    @Test
    public void degreesToDms() {
        Object[] dms = UnitConverter.translateDecimalDegreesToDMS(-37.6173);

        // Worked through: 0.6173 × 60 = 37.038 minutes, so 37 minutes; 0.038 × 60 = 2.28 seconds.
        // The sign stays on the degrees, and the minutes and seconds are positive.
        assertEquals(-37, dms[0]);
        assertEquals(37, dms[1]);
        assertEquals(2.28, (Double) dms[2], 1e-9);
    }
}
