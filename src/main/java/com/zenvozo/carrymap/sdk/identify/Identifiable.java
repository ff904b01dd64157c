package com.zenvozo.carrymap.sdk.identify;

import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapState;

/**
 * A layer that finds its features at a map point; null when nothing is found.
 */
public interface Identifiable {
    DetectResult identify(GeoPoint point, MapState mapState, TrackCancel cancel);

    /**
     * Looks in the sublayer of the given index only.
     */
    DetectResult identify(GeoPoint point, MapState mapState, int layerIndex, TrackCancel cancel);
}
