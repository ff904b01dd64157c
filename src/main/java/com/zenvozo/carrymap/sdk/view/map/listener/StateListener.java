package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Hears the map's spatial reference and full extent change.
 */
public interface StateListener {
    void onSpatialReferenceChanged(MapView mapView, SpatialReference spatialReference);

    void onFullExtentChanged(MapView mapView, Envelope fullExtent);
}
