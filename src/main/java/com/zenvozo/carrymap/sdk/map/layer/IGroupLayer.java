package com.zenvozo.carrymap.sdk.map.layer;

import java.util.List;

/**
 * A layer made of sublayers.
 */
public interface IGroupLayer {
    ILayer getLayer(String uid);

    List<? extends ILayer> getLayers();
}
