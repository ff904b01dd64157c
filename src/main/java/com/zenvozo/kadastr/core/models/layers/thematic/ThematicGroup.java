package com.zenvozo.kadastr.core.models.layers.thematic;

import com.zenvozo.kadastr.core.models.LayersGroup;
import com.zenvozo.kadastr.core.models.main.Item;

import java.util.List;

/**
 * Thematic maps, one chosen at a time (Application.setCurrentMapService).
 */
public class ThematicGroup extends LayersGroup {

    public ThematicGroup(String label, String type, List<Item> items) {
        super(label, items);
    }
}
