/*
 * begin starts a fresh polyline in the map's spatial reference, sets its color and width, and
 * registers a touch handler at priority 2. Each touch then converts the screen position to a map
 * point and appends it, and an ACTION_DOWN opens a new part first. end unregisters the handler and
 * returns the geometry, which stays referenced until the next begin replaces it.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import android.view.MotionEvent;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.touch.GestureHandler;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.util.ArrayList;

/**
 * Draws with the finger between begin and end: each stroke becomes a part of a polyline; the map
 * does not move meanwhile.
 */
public class FreehandRenderer extends MapRenderer {
    /**
     * Null until begin; touches arrive only after begin, since the handler is added there.
     */
    protected Geometry geometry;

    private final transient GestureHandler drawHandler = new GestureHandler(2) {
        @Override
        public boolean onTouch(MapView view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                geometry.getParts().add(new ArrayList<GeoPoint>());
            }
            // Every event, the down included, adds a point: a down, three moves and an up give a
            // five-point part.
            addPoint(mapController.getMapState().toMapPoint(event.getX(), event.getY()));
            invalidate();
            // Consuming every event keeps lower handlers from seeing the touch.
            return true;
        }
    };

    public FreehandRenderer(MapController mapController) {
        this("FreehandRenderer", mapController);
    }

    FreehandRenderer(String type, MapController mapController) {
        super(type, mapController);
    }

    /**
     * Subclasses can override this; ArrowRenderer keeps only the first and the latest point of
     * each stroke.
     */
    protected void addPoint(GeoPoint point) {
        geometry.addPoint(point);
    }

    public void begin(int color, double width) {
        geometry = new Geometry(Geometry.Type.POLYLINE, mapController.getMapState().getSpatialReference());
        setStyle(color, width);
        mapController.getTouchRecognizer().addHandler(drawHandler);
    }

    public void setStyle(int color, double width) {
        Native.ObjectSet(getHandle(), "Color", color);
        Native.ObjectSet(getHandle(), "Width", width);
        invalidate();
    }

    public Geometry end() {
        mapController.getTouchRecognizer().removeHandler(drawHandler);
        return geometry;
    }
}
