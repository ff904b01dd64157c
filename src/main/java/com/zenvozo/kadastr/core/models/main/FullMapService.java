package com.zenvozo.kadastr.core.models.main;

import java.util.ArrayList;

/**
 * One map layer made of the visible services that share a URL: the union of their layers.
 */
public class FullMapService {

    private final String mapServiceUrl;

    private final ArrayList<Integer> layerIds = new ArrayList<>();

    public FullMapService(String url) {
        mapServiceUrl = url;
    }

    public String getMapServiceUrl() {
        return mapServiceUrl;
    }

    public void addMapService(MapService mapService) {
        for (Integer id : mapService.getLayers()) {
            if (!layerIds.contains(id)) {
                layerIds.add(id);
            }
        }
    }

    public ArrayList<Integer> getLayerIds() {
        return layerIds;
    }
}
