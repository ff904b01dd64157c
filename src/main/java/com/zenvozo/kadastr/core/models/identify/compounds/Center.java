package com.zenvozo.kadastr.core.models.identify.compounds;

import java.io.Serializable;

/**
 * The center point of a PKK feature, in Web Mercator (102100).
 */
public class Center implements Serializable {

    private Double x;
    private Double y;

    public Center() {
    }

    public Center(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }
}
