package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * A layer placed on the earth.
 */
public interface IGeoLayer {
    SpatialReference getSpatialReference();

    Envelope getFullExtent();
}
