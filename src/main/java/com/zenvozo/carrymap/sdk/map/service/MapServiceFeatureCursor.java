package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.identify.Identifiable;

/**
 * The features a map service found at a point, for the identifiable that formats them.
 */
public class MapServiceFeatureCursor extends RCNativeObject {
    private final transient Identifiable identifiable;
    private final GeoPoint labelPoint;

    public MapServiceFeatureCursor(long handle, Identifiable identifiable, GeoPoint labelPoint) {
        super(handle);
        this.identifiable = identifiable;
        this.labelPoint = labelPoint;
    }
}
