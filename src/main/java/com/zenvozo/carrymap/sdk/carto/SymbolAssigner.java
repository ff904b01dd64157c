/*
 * Base of the native symbol assigners, each of which can give a legend.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Gives each feature its symbol.
 */
public abstract class SymbolAssigner extends RCNativeObject {
    protected SymbolAssigner(long handle) {
        super(handle);
    }

    public FeatureLegend getLegendInfo(Geometry.Type geometryType) {
        // A new legend on each call, tied to this assigner, so it shows the assigner's current
        // symbol.
        return new FeatureLegend(this, geometryType);
    }
}
