/*
 * Holds a colour as four boxed Doubles with no setters; a channel that is never assigned stays
 * null, so callers check it before unboxing.
 */
package com.zenvozo.kadastr.core.models.whatsnew;

/**
 * red, green and blue 0..255, alpha 0..1.
 */
public class Color {

    private Double alpha;

    private Double red;

    private Double green;

    private Double blue;

    public Double getAlpha() {
        return alpha;
    }

    public Double getRed() {
        return red;
    }

    public Double getGreen() {
        return green;
    }

    public Double getBlue() {
        return blue;
    }
}
