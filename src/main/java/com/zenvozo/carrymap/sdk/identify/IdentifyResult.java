package com.zenvozo.carrymap.sdk.identify;

import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * What a map found at a point, in the given spatial reference, for the identifiable that formats it.
 */
public class IdentifyResult extends RCNativeObject {
    private final transient Identifiable identifiable;
    private final SpatialReference spatialReference;

    public IdentifyResult(long handle, Identifiable identifiable, SpatialReference spatialReference) {
        super(handle);
        this.identifiable = identifiable;
        this.spatialReference = spatialReference;
    }
}
