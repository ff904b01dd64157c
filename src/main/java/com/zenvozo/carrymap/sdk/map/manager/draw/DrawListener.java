/*
 * Callbacks of one drawing session, from onStartDraw to onStopDraw. The three vertex callbacks
 * receive the raw geometry and the vertex index they concern; onMissClick gets the touch event
 * that hit no vertex.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

/**
 * Hears a drawing; the vertex callbacks may refuse the edit by returning false.
 */
public interface DrawListener {
    void onStartDraw();

    void onGeometryChanged(Geometry geometry);

    void onStopDraw(Geometry geometry);

    void onBeginNewPart();

    void onMissClick(TouchEvent touchEvent);

    boolean onNewVertex(Geometry rawGeometry, int vertexIndex, GeoPoint point);

    boolean onRemoveVertex(Geometry rawGeometry, int vertexIndex);

    boolean onBeginMoveVertex(Geometry rawGeometry, int vertexIndex);
}
