/*
 * Keeps child sublayers in insertion order; getLayer tests each child's uid, then recurses into it
 * if it is a group, returning the first hit and never testing this group's own uid.
 */
package com.zenvozo.carrymap.sdk.services.ags.tile;

import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A sublayer that holds other sublayers.
 */
public class AGSTileGroupLayer extends AGSTileLayer {
    private final List<AGSTileLayer> layers = new ArrayList<>();

    public AGSTileGroupLayer(LayerInfo info, AGSTileMapLayer mapLayer) {
        super(info, mapLayer);
    }

    public void addLayer(AGSTileLayer layer) {
        layers.add(layer);
    }

    /**
     * Depth-first among the sublayers.
     */
    public AGSTileLayer getLayer(String uid) {
        for (AGSTileLayer l : layers) {
            if (uid.equals(l.getUid())) {
                return l;
            }
            // A null nested result just moves on to the next child.
            if (l instanceof AGSTileGroupLayer && (l = ((AGSTileGroupLayer) l).getLayer(uid)) != null) {
                return l;
            }
        }
        return null;
    }
}
