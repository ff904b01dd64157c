package com.zenvozo.kadastr.core.models.layers.basemap;

import com.zenvozo.kadastr.core.models.LayersGroup;

/**
 * The base map choice of the layers screen.
 */
public class BaseMapGroup extends LayersGroup {

    public BaseMapGroup(String type, String label) {
        super(label, null);
    }
}
