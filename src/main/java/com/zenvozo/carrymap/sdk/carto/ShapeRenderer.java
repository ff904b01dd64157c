/*
 * Creates or wraps a native shape renderer, and sets or reads its symbol assigner through the
 * SymbolAssigner property.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Draws each feature's shape with the symbol its assigner gives.
 */
public class ShapeRenderer extends FeatureRenderer {
    public ShapeRenderer() {
        // Creates a new native renderer; the package constructor below wraps one that already
        // exists, as SymbologyRenderer.create does.
        super(Native.ObjectCreate("ShapeRenderer"));
    }

    ShapeRenderer(long handle) {
        super(handle);
    }

    public void setSymbolAssigner(SymbolAssigner symbolAssigner) {
        Native.ObjectSet(getHandle(), "SymbolAssigner", symbolAssigner.getHandle());
    }

    public SymbolAssigner getSymbolAssigner() {
        Long handle = (Long) Native.ObjectGet(getHandle(), "SymbolAssigner");
        // Null when none is set; otherwise a new SimpleSymbolAssigner wrapper over the stored
        // handle.
        return handle == null ? null : new SimpleSymbolAssigner(handle);
    }
}
