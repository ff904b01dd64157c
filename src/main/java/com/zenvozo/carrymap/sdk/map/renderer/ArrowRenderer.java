package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapController;

import java.util.List;

/**
 * Draws an arrow with the finger: from where a stroke starts to where it is now.
 */
public class ArrowRenderer extends FreehandRenderer {
    public ArrowRenderer(MapController mapController) {
        super("ArrowRenderer", mapController);
    }

    @Override
    protected void addPoint(GeoPoint point) {
        List<GeoPoint> stroke = geometry.getParts().get(geometry.getParts().size() - 1);
        if (stroke.size() == 2) {
            stroke.remove(1);
        }
        super.addPoint(point);
    }
}
