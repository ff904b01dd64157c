package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Hears a map view begin and end drawing layers.
 */
public interface RenderListener {
    void onBeginDraw(MapView mapView);

    void onEndDraw(MapView mapView);
}
