/*
 * Holds a bounding box as four boxed coordinates, filled by Gson through the empty constructor or
 * given directly.
 */
package com.zenvozo.kadastr.core.models.identify.compounds;

import java.io.Serializable;

/**
 * The extent of a PKK feature, in Web Mercator (102100).
 */
public class Extent implements Serializable {

    private Double xmin;
    private Double ymin;
    private Double xmax;
    private Double ymax;

    public Extent() {
    }

    public Extent(Double xmin, Double ymin, Double xmax, Double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public Double getXmin() {
        return xmin;
    }

    public Double getYmin() {
        return ymin;
    }

    public Double getXmax() {
        return xmax;
    }

    public Double getYmax() {
        return ymax;
    }

    /**
     * The area.
     */
    public double getSquare() {
        // Unboxes all four bounds, so each must be set; e.g. x from 0 to 10 and y from 0 to 5 give
        // 10 × 5 = 50.
        return (xmax - xmin) * (ymax - ymin);
    }
}
