/*
 * Creates a native FlashRenderer and gives it a geometry to draw with a symbol passed as an int.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Shows a geometry for a moment.
 */
public class FlashRenderer extends MapRenderer {
    public FlashRenderer(MapController mapController) {
        super("FlashRenderer", mapController);
    }

    public void flash(Geometry geometry, int symbolToFlash) {
        Native.ObjectSet(getHandle(), "Geometry", geometry);
        // Both values are set before invalidate, so the next frame draws them together.
        Native.ObjectSet(getHandle(), "Symbol", symbolToFlash);
        invalidate();
    }
}
