/*
 * Holder of tile drawing options with setters only: each stores its value unchecked. It is
 * Serializable, and ImageMapLayer keeps one as a field.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import java.io.Serializable;

/**
 * How tiles are drawn: quality (detail factor), clearing and requesting of the background, fade-in.
 */
public class TileServiceRenderingParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Quality starts at 1, and the three flags start false until set.
     */
    private double quality = 1;
    private boolean releaseBackground, fadeinAnimation, requestBackground;

    public void setQuality(double quality) {
        this.quality = quality;
    }

    public void setReleaseBackground(boolean releaseBackground) {
        this.releaseBackground = releaseBackground;
    }

    public void setFadeinAnimation(boolean fadeinAnimation) {
        this.fadeinAnimation = fadeinAnimation;
    }

    public void setRequestBackground(boolean requestBackground) {
        this.requestBackground = requestBackground;
    }
}
