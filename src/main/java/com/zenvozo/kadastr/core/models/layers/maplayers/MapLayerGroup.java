package com.zenvozo.kadastr.core.models.layers.maplayers;

import com.zenvozo.kadastr.core.models.LayersGroup;
import com.zenvozo.kadastr.core.models.main.Item;

import java.util.List;

/**
 * Layers switched on and off one by one.
 */
public class MapLayerGroup extends LayersGroup {

    public MapLayerGroup(String label, String type, List<Item> items) {
        super(label, items);
    }
}
