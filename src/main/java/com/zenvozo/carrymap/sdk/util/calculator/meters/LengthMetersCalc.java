/*
 * Adds up, in metres, the distances between consecutive points of each part of a geometry. The
 * base class then divides that total by 0.01, 1 and 1000 to give it in centimetres, metres and
 * kilometres.
 */
package com.zenvozo.carrymap.sdk.util.calculator.meters;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

import java.util.List;

/**
 * Geodesic length of the parts, in centimetres, metres and kilometres.
 */
public class LengthMetersCalc extends Calculator {
    private static final long serialVersionUID = 1L;

    public LengthMetersCalc(int centimetersResId, int metersResId, int kilometersResId) {
        // The unit sizes are in metres, so a 250 m total reads as 25000 cm, 250 m and 0.25 km.
        super(new int[]{centimetersResId, metersResId, kilometersResId}, new double[]{0.01, 1, 1000});
    }

    @Override
    protected double measure(Geometry geometry) {
        double length = 0;
        for (List<GeoPoint> part : geometry.getParts()) {
            // The loop starts at 1, so a part with fewer than two points adds nothing, and no
            // segment joins one part to the next.
            for (int i = 1; i < part.size(); i++) {
                length += part.get(i - 1).distance(part.get(i), UnitConverter.LinearUnits.METERS);
            }
        }
        return length;
    }
}
