package com.zenvozo.kadastr.core.models.main;

/**
 * Spatial reference ids: wkid (102100), latestWkid (3857) and the one the map engine takes.
 */
public class SpatialReference {

    private int wkid;

    private int latestWkid;

    private int bestWkid;

    public int getWkid() {
        return wkid;
    }

    public int getLatestWkid() {
        return latestWkid;
    }

    public int getBestWkid() {
        return bestWkid;
    }
}
