package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;

/**
 * How a layer's features are drawn.
 */
public abstract class SymbologyRenderer extends RCNativeObject {
    protected SymbologyRenderer(long handle) {
        super(handle);
    }

    /**
     * Wraps a native renderer by its type.
     */
    public static SymbologyRenderer create(long handle) {
        if ("ShapeRenderer".equals(Native.ObjectGet(handle, "Type"))) {
            return new ShapeRenderer(handle);
        }
        return new FeatureRenderer(handle);
    }
}
