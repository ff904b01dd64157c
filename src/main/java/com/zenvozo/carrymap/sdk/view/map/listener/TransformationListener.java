/*
 * Callbacks for a map view's extent, scale, rotation, real scale and drawing state.
 * TransformationObservable calls them, and an implementer such as DoubleScaleBar may leave the
 * ones it does not need empty.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Hears the visible extent, scale and rotation change.
 */
public interface TransformationListener {
    void onExtentChanged(MapView mapView, MapState state);

    void onScaleChanged(MapView mapView, double geodesicalScale, double planarScale);

    void onRotationChanged(MapView mapView, double rotation, double azimuth);

    void onRealScaleChanged(MapView mapView, double userScale);

    void onDrawStateChanged(MapView mapView, boolean drawing);
}
