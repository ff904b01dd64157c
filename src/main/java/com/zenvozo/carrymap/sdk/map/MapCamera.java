package com.zenvozo.carrymap.sdk.map;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import java.io.Serializable;

/**
 * Where the map looks: an extent to fit, or a centre with a scale and a rotation.
 */
public class MapCamera implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ScaleType {
        PLANAR, GEODESICAL
    }

    private final Envelope extent;
    private final GeoPoint position;
    private final double scale;
    private final ScaleType scaleType;
    /**
     * NaN keeps the current rotation.
     */
    private final double rotation;

    public MapCamera(Envelope extent) {
        this.extent = extent;
        this.position = null;
        this.scale = 0;
        this.scaleType = null;
        this.rotation = Double.NaN;
    }

    /**
     * The scale is the true (geodesical) one.
     */
    public MapCamera(GeoPoint position, double scale) {
        this(position, scale, ScaleType.GEODESICAL);
    }

    public MapCamera(GeoPoint position, double scale, ScaleType scaleType) {
        this(position, scale, scaleType, Double.NaN);
    }

    public MapCamera(GeoPoint position, double scale, ScaleType scaleType, double rotation) {
        this.extent = null;
        this.position = position;
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
    }

    /**
     * The camera of the given state.
     */
    public MapCamera(MapState state) {
        this(state.getPosition(), state.getPlanarScale(), ScaleType.PLANAR, state.getRotation());
    }

    /**
     * Asks for an animated move. There are no animation frames here, so the move is made at once.
     */
    public MapCamera animate() {
        return this;
    }

    /**
     * Moves the controller's view to this camera.
     */
    public void transform(MapController controller) {
        if (extent != null) {
            controller.setExtent(extent);
        } else {
            controller.setPosition(position, scale, scaleType == ScaleType.PLANAR,
                    Double.isNaN(rotation) ? controller.getMapState().getRotation() : rotation);
        }
    }
}
