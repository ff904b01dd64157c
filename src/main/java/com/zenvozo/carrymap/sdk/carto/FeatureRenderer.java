package com.zenvozo.carrymap.sdk.carto;

/**
 * A renderer of a feature layer.
 */
public class FeatureRenderer extends SymbologyRenderer {
    protected FeatureRenderer(long handle) {
        super(handle);
    }
}
