/*
 * Holds the rectangle the map shows at first start, with no setters; the four bounds are primitive
 * doubles, so a bound that is never assigned reads as 0.0, not null.
 */
package com.zenvozo.kadastr.core.models.main;

/**
 * The extent shown at the first start.
 */
public class InitialExtent {

    private double xmin;

    private double ymin;

    private double xmax;

    private double ymax;

    private SpatialReference spatialReference;

    public double getXmin() {
        return xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
