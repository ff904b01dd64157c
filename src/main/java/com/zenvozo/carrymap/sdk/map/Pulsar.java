package com.zenvozo.carrymap.sdk.map;

/**
 * The pulsing circle drawn at the vertex being edited: its colour and radii in pixels.
 */
public class Pulsar {
    private final int color = 0x803F51B5;
    private final float minRadius = 8, maxRadius = 24;

    public int getColor() {
        return color;
    }

    public float getMinRadius() {
        return minRadius;
    }

    public float getMaxRadius() {
        return maxRadius;
    }
}
