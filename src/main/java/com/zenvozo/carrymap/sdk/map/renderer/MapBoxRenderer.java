package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.service.TileService;

/**
 * Draws the vector tiles of a tile service with their style.
 */
public class MapBoxRenderer extends MapViewRenderer {
    public MapBoxRenderer(TileService service, MapController mapController) {
        super("MapBoxRenderer", service, mapController);
    }
}
