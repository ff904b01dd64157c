/*
 * Reads a layer's spatial reference and full extent from the native layer on each call;
 * DisplayTable.cast creates it over the same handle.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * The geographic view of a layer: its spatial reference and full extent.
 */
public class GeoLayer extends Layer implements IGeoLayer {
    GeoLayer(long handle) {
        super(handle);
    }

    @Override
    public SpatialReference getSpatialReference() {
        return new SpatialReference(Native.GeoLayerGetSpatialReference(getHandle()));
    }

    @Override
    public Envelope getFullExtent() {
        // The extent is paired with a spatial reference that is read again from the native layer.
        return new Envelope(Native.GeoLayerGetFullExtent(getHandle()), getSpatialReference());
    }
}
