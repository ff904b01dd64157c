/*
 * Creates a native TileServiceRenderer for a tile service, configured with rendering parameters
 * passed at construction.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.service.TileService;

/**
 * Draws the tiles of a tile service.
 */
public class TileServiceRenderer extends MapViewRenderer {
    public TileServiceRenderer(TileService service, MapController mapController, TileServiceRenderingParameters parameters) {
        super("TileServiceRenderer", service, mapController);
        // The parameters are set after the service handle that MapViewRenderer already set.
        Native.ObjectSet(getHandle(), "Parameters", parameters);
    }
}
