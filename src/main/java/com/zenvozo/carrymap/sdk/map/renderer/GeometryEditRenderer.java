/*
 * Holds the geometry being edited and a tap handler that is active from startEdit until stopEdit
 * or dispose. A short tap is converted to a map point through the listener's map state. The
 * listener is then asked whether the vertex may be added at the end of the last part; if it may,
 * the vertex is added and the change reported, otherwise a miss is reported. beginPart opens a new
 * part, and resetGeometryType swaps the type while keeping the parts. Symbols, pulsar values and
 * the state code go to the native object.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.touch.GestureHandler;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a geometry on the map: while editing, each tap adds a vertex to the last part, if the
 * listener accepts it.
 */
public class GeometryEditRenderer extends MapRenderer {
    public interface Listener {
        MapState getMapState();

        void onGeometryChanged(Geometry geometry);

        void onBeginNewPart(Geometry geometry);

        void onMissClick(TouchEvent touchEvent);

        boolean onNewVertex(Geometry rawGeometry, int vertexIndex, GeoPoint geoPoint);

        boolean onRemoveVertex(Geometry rawGeometry, int vertexIndex);

        boolean onBeginMoveVertex(Geometry rawGeometry, int vertexIndex);
    }

    /**
     * Must be set before startEdit: the tap handler, beginPart and resetGeometryType all call it
     * without a null check.
     */
    private Listener listener;
    /**
     * Null outside an edit.
     */
    private Geometry geometry;

    /**
     * Runs before the map's click handler (priority 0), so a tap that adds a vertex is no click.
     */
    private final transient GestureHandler tapHandler = new GestureHandler(1) {
        private float downX, downY;

        @Override
        public boolean onTouch(MapView view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The down position is kept to measure how far the finger has moved by the up.
                downX = event.getX();
                downY = event.getY();
            }
            // Only an up within touch slop of its down counts as a tap. With a slop of 24 pixels,
            // a 30-pixel move is a drag, and returning false lets other handlers pan.
            if (event.getActionMasked() != MotionEvent.ACTION_UP || Math.hypot(event.getX() - downX,
                    event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                return false;
            }
            MapState state = listener.getMapState();
            GeoPoint point = state.toMapPoint(event.getX(), event.getY());
            List<List<GeoPoint>> parts = geometry.getParts();
            // The new vertex index is the size of the last part: a part with 3 points gets index
            // 3, and with no parts the index is 0.
            int index = parts.isEmpty() ? 0 : parts.get(parts.size() - 1).size();
            if (listener.onNewVertex(geometry, index, point)) {
                geometry.addPoint(point);
                invalidate();
                listener.onGeometryChanged(geometry);
            } else {
                // A rejected vertex is reported as a miss click with the map state, so the
                // listener can treat it as a plain tap.
                listener.onMissClick(new TouchEvent(event, state));
            }
            // The tap is consumed whether the vertex was added or rejected.
            return true;
        }
    };

    public GeometryEditRenderer(MapController mapController) {
        super("GeometryEditRenderer", mapController);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Edits the geometry itself (its points are added in its own spatial reference). The state
     * (0 create, 1 edit, 2 resume) only changes how it is drawn.
     */
    public void startEdit(Geometry geometry, int state) {
        this.geometry = geometry;
        Native.ObjectSet(getHandle(), "State", state);
        // The geometry and state are set before the handler is added, so the first tap sees them.
        mapController.getTouchRecognizer().addHandler(tapHandler);
        invalidate();
    }

    public void stopEdit() {
        // The handler is removed first, so no tap arrives after the geometry is null.
        mapController.getTouchRecognizer().removeHandler(tapHandler);
        geometry = null;
        invalidate();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Geometry getRawGeometry() {
        return geometry;
    }

    public void beginPart() {
        // The next tap then gets index 0 in this empty part.
        geometry.getParts().add(new ArrayList<GeoPoint>());
        listener.onBeginNewPart(geometry);
    }

    /**
     * Goes on with the same points as a geometry of the other type.
     */
    public void resetGeometryType(Geometry.Type type) {
        if (geometry == null) {
            return;
        }
        Geometry reset = new Geometry(type, geometry.getSpatialReference());
        // addAll copies the references to the part lists, so the new geometry shares the same
        // lists as the old one.
        reset.getParts().addAll(geometry.getParts());
        geometry = reset;
        invalidate();
        listener.onGeometryChanged(geometry);
    }

    public void setPulsarColor(int color) {
        Native.ObjectSet(getHandle(), "PulsarColor", color);
    }

    public void setPulsarRadius(float minRadius, float maxRadius) {
        Native.ObjectSet(getHandle(), "PulsarRadius", new float[]{minRadius, maxRadius});
    }

    public void setSymbol(Symbol symbol) {
        // The same symbol serves as the normal and the ghost symbol.
        setSymbol(symbol, symbol);
    }

    public void setSymbol(Symbol symbol, Symbol ghostSymbol) {
        Native.ObjectSet(getHandle(), "Symbol", symbol);
        Native.ObjectSet(getHandle(), "GhostSymbol", ghostSymbol);
        invalidate();
    }

    @Override
    protected void onDispose() {
        // The handler is removed here as well, so a disposed renderer receives no taps even
        // without stopEdit.
        mapController.getTouchRecognizer().removeHandler(tapHandler);
        super.onDispose();
    }
}
