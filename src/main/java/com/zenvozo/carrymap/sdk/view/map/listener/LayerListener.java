package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Hears the layers of a map view being added, loaded, removed and rebuilt.
 */
public interface LayerListener {
    void onConflict(MapView mapView, MapView.Conflict conflict);

    void onLoaded(MapView mapView, MapLayer layer, boolean isLoaded);

    void onAdded(MapView mapView, MapLayer layer);

    void onRemoved(MapView mapView, MapLayer layer);

    void onReinit(MapView mapView);
}
