/*
 * Gives one map-service feature through IMapServiceFeature. It reads the attributes, geometry,
 * spatial reference and object id from the native handle again on each call, and it caches
 * nothing.
 */
package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.identify.IdentifyRow;

/**
 * 地图服务要素
 */

public class MapServiceFeature extends RCNativeObject implements IMapServiceFeature {

    public MapServiceFeature(long handle) {
        super(handle);
    }

    @Override
    public Object[] getAttributes() {
        return Native.MapServiceFeatureGetAttributes(getHandle());
    }

    @Override
    public Geometry getGeometry() {
        // A zero geometry handle gives null. Otherwise the geometry is paired with the feature's
        // spatial reference, which is fetched again here and may be null.
        long h = Native.MapServiceFeatureGetGeometry(getHandle());
        if (h != 0) {
            return new Geometry(h, getSpatialReference());
        }
        return null;
    }

    @Override
    public SpatialReference getSpatialReference() {
        long h = Native.MapServiceFeatureGetSpatialReference(getHandle());
        if (h != 0) {
            return new SpatialReference(h);
        }
        return null;
    }

    @Override
    public Long getOid() {
        return Native.MapServiceFeatureGetOid(getHandle());
    }


    @Override
    public IdentifyRow getIdentifyRow() {
        // This type never has an identify row, so this always returns null.
        return null;
    }
}
