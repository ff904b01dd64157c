package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.service.MapService;

/**
 * Draws the images of a map service over the view.
 */
public abstract class MapViewRenderer extends MapRenderer {
    protected MapViewRenderer(String type, MapService service, MapController mapController) {
        super(type, mapController);
        Native.ObjectSet(getHandle(), "Service", service.getHandle());
    }
}
