/*
 * Gets one callback per tap, with the map view and its touch event; SimpleClickListener gives an
 * empty implementation.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Hears taps on the map.
 */
public interface ClickListener {
    void onClick(MapView mapView, TouchEvent event);
}
