/*
 * Creates a native DynamicRenderer and draws the layers of a carto map handed to it.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Draws the layers of carto maps.
 */
public class DynamicRenderer extends MapRenderer {
    public DynamicRenderer(MapController mapController) {
        super("DynamicRenderer", mapController);
    }

    public void addMap(Map map) {
        // The map's native handle is passed in, and invalidate requests a frame so the map shows
        // at once.
        Native.ObjectSet(getHandle(), "Map", map.getHandle());
        invalidate();
    }
}
