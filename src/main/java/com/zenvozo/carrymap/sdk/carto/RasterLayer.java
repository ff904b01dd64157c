package com.zenvozo.carrymap.sdk.carto;

/**
 * A layer of images.
 */
public class RasterLayer extends Layer {
    RasterLayer(long handle) {
        super(handle);
    }
}
