package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Something the surface draws, in ascending priority; invalidate asks for a new frame.
 */
public abstract class MapRenderer extends RCNativeObject {
    /**
     * Priorities of the overlays, above those of the map layers.
     */
    public enum Priority {
        LABELING(1000), GRAPHIC(2000), TRACK(3000), DRAW(4000), MEASURE(5000), PAINT_FREEHAND(6000), PAINT_ARROW(7000);

        public final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    /**
     * How old images fade out when new ones arrive.
     */
    public enum FadeoutModel {
        NONE
    }

    protected final transient MapController mapController;
    private boolean visible = true;
    private int priority;

    protected MapRenderer(String type, MapController mapController) {
        super(Native.ObjectCreate(type));
        this.mapController = mapController;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void invalidate() {
        mapController.invalidate();
    }
}
