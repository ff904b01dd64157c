/*
 * Declares callbacks for a track recording's start, each geometry change, its stop with the
 * geometry, and missing location providers.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Hears a track recording.
 */
public interface TrackListener {
    void onStartTrack();

    void onGeometryChanged(Geometry geometry);

    void onStopTrack(Geometry geometry);

    void onProvidersNotAvailable();
}
