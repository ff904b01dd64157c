/*
 * Holds the tile scheme that ImageMapLayer passes to ImageService.toTileService: origin, per-level
 * scales and resolutions, chosen layers with their definitions, dpi, tile size and a compress
 * flag. Defaults are 96 dpi and 256-pixel tiles, a null origin and empty collections.
 */
package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tiling scheme and content of a tile service made from an image service. The lists and map
 * are live: callers fill them in place.
 */
public class ToTileServiceParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private GeoPoint origin;
    /**
     * The fields are final, so the collections handed out by the getters stay the same objects for
     * the life of this instance.
     */
    private final ArrayList<Integer> layerIds = new ArrayList<>();
    private final HashMap<Integer, QueryFilter> layerDefs = new HashMap<>();
    /**
     * Nothing here keeps scales and resolutions the same length or in step.
     */
    private final ArrayList<Double> scales = new ArrayList<>(), resolutions = new ArrayList<>();
    private int dpi = 96, tileSize = 256;
    private boolean compress;

    public GeoPoint getOrigin() {
        return origin;
    }

    public void setOrigin(GeoPoint origin) {
        this.origin = origin;
    }

    public List<Integer> getLayerIds() {
        return layerIds;
    }

    public Map<Integer, QueryFilter> getLayerDefs() {
        return layerDefs;
    }

    public List<Double> getScales() {
        return scales;
    }

    public List<Double> getResolutions() {
        return resolutions;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public boolean isCompress() {
        return compress;
    }
}
