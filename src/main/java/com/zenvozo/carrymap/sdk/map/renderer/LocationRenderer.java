package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Draws the device position that its position mover holds.
 */
public class LocationRenderer extends MapRenderer {
    private final transient PositionMover positionMover = new PositionMover(this);

    public LocationRenderer(MapController mapController) {
        super("LocationRenderer", mapController);
    }

    public PositionMover getPositionMover() {
        return positionMover;
    }

    /**
     * Called before each frame; the position is drawn where the mover put it, nothing to advance.
     */
    public void onDrawFrame() {
    }
}
