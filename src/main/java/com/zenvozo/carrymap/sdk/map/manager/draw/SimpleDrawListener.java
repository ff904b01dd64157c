/*
 * Provides a DrawListener whose notification callbacks do nothing and whose three vertex checks
 * return true. A subclass can override only the callbacks it needs, and every vertex add, removal
 * and move stays allowed unless it overrides a check.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

/**
 * A draw listener that does nothing and allows every vertex edit.
 */
public class SimpleDrawListener implements DrawListener {
    @Override
    public void onStartDraw() {
    }

    @Override
    public void onGeometryChanged(Geometry geometry) {
    }

    @Override
    public void onStopDraw(Geometry geometry) {
    }

    @Override
    public void onBeginNewPart() {
    }

    @Override
    public void onMissClick(TouchEvent touchEvent) {
    }

    @Override
    public boolean onNewVertex(Geometry rawGeometry, int vertexIndex, GeoPoint point) {
        // Returning true lets the new vertex be added; false would turn the tap into a miss click.
        return true;
    }

    @Override
    public boolean onRemoveVertex(Geometry rawGeometry, int vertexIndex) {
        return true;
    }

    @Override
    public boolean onBeginMoveVertex(Geometry rawGeometry, int vertexIndex) {
        return true;
    }
}
