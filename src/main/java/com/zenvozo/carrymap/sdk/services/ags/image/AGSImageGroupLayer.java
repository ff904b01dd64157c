/*
 * Children are searched in insertion order, each child's uid checked before descending into it, so
 * when uids repeat the first match in that order wins; the group's own uid is not checked.
 */
package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A sublayer that holds other sublayers.
 */
public class AGSImageGroupLayer extends AGSImageLayer {
    private final List<AGSImageLayer> layers = new ArrayList<>();

    public AGSImageGroupLayer(LayerInfo info, AGSImageMapLayer mapLayer) {
        super(info, mapLayer);
    }

    public void addLayer(AGSImageLayer layer) {
        layers.add(layer);
    }

    /**
     * Depth-first among the sublayers.
     */
    public AGSImageLayer getLayer(String uid) {
        for (AGSImageLayer l : layers) {
            if (uid.equals(l.getUid())) {
                return l;
            }
            if (l instanceof AGSImageGroupLayer && (l = ((AGSImageGroupLayer) l).getLayer(uid)) != null) {
                return l;
            }
        }
        // Null when nothing matches; a null uid throws at equals once there is a child.
        return null;
    }
}
