/*
 * Builds polylines and polygons from flat coordinate lists, runs a metre-based length or area
 * calculator on them, and lets Calculator.bestResult pick the unit. Each test checks both the
 * chosen unit and the geodesic value, including that Web Mercator coordinates are measured on the
 * ground rather than in projected units.
 */
package com.zenvozo.carrymap.sdk.util.calculator;

import static org.junit.Assert.assertEquals;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.util.calculator.meters.LengthMetersCalc;
import com.zenvozo.carrymap.sdk.util.calculator.meters.SquareMetersCalc;

import org.junit.Test;

/**
 * The measure tool's numbers: geodesic length and area, shown in the unit that fits.
 */
public class CalculatorTest {
    /**
     * Distinct unit ids are handed to each calculator and read back as Result.unitsResId, so an
     * assertion can tell which unit was picked.
     */
    private static final int M = 1, KM = 2, M2 = 3, KM2 = 4;
    private static final SpatialReference MERCATOR = new SpatialReference(102100);

    /**
     * xy holds x, y pairs; an odd count throws ArrayIndexOutOfBoundsException on the last xy[i +
     * 1].
     */
    private static Geometry geometry(Geometry.Type type, SpatialReference sr, double... xy) {
        Geometry geometry = new Geometry(type, sr);
        for (int i = 0; i < xy.length; i += 2) {
            geometry.addPoint(new GeoPoint(xy[i], xy[i + 1], sr));
        }
        return geometry;
    }

    private static Calculator.Result best(Calculator calculator, Geometry geometry) {
        return Calculator.bestResult(calculator.calculate(geometry));
    }

    @Test
    public void lengthIsGeodesicAndPicksItsUnit() {
        Calculator length = new LengthMetersCalc(0, M, KM);

        // one degree along the equator
        Calculator.Result degree = best(length, geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84(), 0, 0, 1, 0));
        assertEquals(KM, degree.unitsResId);
        // The equator's geodesic degree is about 111 319 m, which comes back in kilometres as
        // 111.32.
        assertEquals(111.32, degree.measure, 0.01);

        // 300 m north then 400 m east near the equator, in Web Mercator
        Calculator.Result walk = best(length, geometry(Geometry.Type.POLYLINE, MERCATOR, 0, 0, 0, 300, 400, 300));
        assertEquals(M, walk.unitsResId);
        // This is the sum of the segments, 300 + 400, not the 500 m straight line; Mercator scale
        // is near 1 at the equator, and 700 stays in metres.
        assertEquals(700, walk.measure, 0.1);
    }

    @Test
    public void mercatorIsNotGroundLengthAwayFromTheEquator() {
        // 1000 Mercator metres along latitude 60 are about 500 m on the ground
        double y = new GeoPoint(0, 60, SpatialReference.wgs84()).castToProjection(MERCATOR).y;
        Calculator.Result result = best(new LengthMetersCalc(0, M, KM),
                geometry(Geometry.Type.POLYLINE, MERCATOR, 0, y, 1000, y));
        assertEquals(M, result.unitsResId);
        // Mercator stretches by 1 / cos(60°) = 2 there, so 1000 projected metres halve to about
        // 500 ground metres.
        assertEquals(500, result.measure, 1);
    }

    @Test
    public void areaIsGeodesicAndPicksItsUnit() {
        Calculator square = new SquareMetersCalc(0, M2, KM2);

        // 100 × 100 = 10 000 m² stays in square metres, while 2000 × 2000 = 4 000 000 m² below is
        // shown as 4 km².
        Calculator.Result small = best(square, geometry(Geometry.Type.POLYGON, MERCATOR, 0, 0, 100, 0, 100, 100, 0, 100));
        assertEquals(M2, small.unitsResId);
        assertEquals(10000, small.measure, 10);

        Calculator.Result big = best(square, geometry(Geometry.Type.POLYGON, MERCATOR, 0, 0, 2000, 0, 2000, 2000, 0, 2000));
        assertEquals(KM2, big.unitsResId);
        assertEquals(4, big.measure, 0.01);
    }
}
