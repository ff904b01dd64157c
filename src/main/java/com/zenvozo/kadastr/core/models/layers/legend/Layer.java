package com.zenvozo.kadastr.core.models.layers.legend;

import java.util.List;

/**
 * A layer of a map service's legend; it shows between maxScale and minScale.
 */
public class Layer {

    private Integer layerId;

    private String layerName;

    private List<Legend> legend;

    private Double minScale;

    private Double maxScale;

    public Integer getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }

    public List<Legend> getLegend() {
        return legend;
    }

    public Double getMinScale() {
        return minScale;
    }

    public Double getMaxScale() {
        return maxScale;
    }
}
