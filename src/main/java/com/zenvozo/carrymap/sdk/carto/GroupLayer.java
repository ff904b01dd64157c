/*
 * Lists the child layers of a group and finds a layer by uid anywhere below the group.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A layer that holds other layers.
 */
public class GroupLayer extends Layer {
    GroupLayer(long handle) {
        super(handle);
    }

    public Layers getLayers() {
        // A new Layers view over the native list on each call.
        return new Layers(Native.GroupLayerGetLayers(getHandle()));
    }

    /**
     * Depth-first, like Map.getLayer.
     */
    public Layer getLayer(String uid) {
        for (Layer child : getLayers()) {
            // A child is tested before its own children, so the first match in drawing order wins;
            // uid must not be null.
            if (uid.equals(child.getUid())) {
                return child;
            }
            if (child instanceof GroupLayer) {
                Layer found = ((GroupLayer) child).getLayer(uid);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no layer at any depth matches.
        return null;
    }
}
