package com.zenvozo.kadastr.core.models.layers.legend;

import java.util.List;

/**
 * A map service's legend ({service}/legend?f=json).
 */
public class LegendResponse {

    private List<Layer> layers;

    public List<Layer> getLayers() {
        return layers;
    }
}
