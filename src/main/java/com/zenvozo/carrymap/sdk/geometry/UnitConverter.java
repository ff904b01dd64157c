package com.zenvozo.carrymap.sdk.geometry;

/**
 * Units and their conversions.
 */
public final class UnitConverter {

    /**
     * Linear units, in the engine's numbering, with their length in metres.
     */
    public enum LinearUnits {
        METERS(1), KILOMETERS(1000);

        final double meters;

        LinearUnits(double meters) {
            this.meters = meters;
        }
    }

    private UnitConverter() {
    }

    /**
     * Splits decimal degrees into {Integer degrees, Integer minutes, Double seconds}; the degrees
     * keep the sign, e.g. -37.5 gives {-37, 30, 0.0}.
     */
    public static Object[] translateDecimalDegreesToDMS(double degrees) {
        int d = (int) degrees;
        double minutes = Math.abs(degrees - d) * 60;
        int m = (int) minutes;
        return new Object[]{d, m, (minutes - m) * 60};
    }
}
