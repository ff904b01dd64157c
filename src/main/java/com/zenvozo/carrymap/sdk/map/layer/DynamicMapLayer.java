package com.zenvozo.carrymap.sdk.map.layer;

import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.carto.Map;

import java.util.Collections;

/**
 * A map layer drawn by the engine from a carto map.
 */
public abstract class DynamicMapLayer extends MapLayer {
    private static final long serialVersionUID = 1L;

    /**
     * The map, null until the layer is loaded.
     */
    public abstract Map getMap();

    public Iterable<Layer> getLayers() {
        Map map = getMap();
        return map == null ? Collections.<Layer>emptyList() : map.getLayers();
    }
}
