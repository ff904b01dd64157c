/*
 * Realm-stored copy of a favorite's extent, filled through setters and turned back into an Extent
 * by getPKK.
 */
package com.zenvozo.kadastr.core.models.favorite;

import com.zenvozo.kadastr.core.models.identify.compounds.Extent;

import io.realm.RealmObject;

/**
 * The stored extent of a favorite, in Web Mercator.
 */
public class FavoriteExtent extends RealmObject {

    private Double xmin;
    private Double ymin;
    private Double xmax;
    private Double ymax;
    /**
     * Kept in the record but left out by getPKK, which carries only the four bounds.
     */
    private int wkid;

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
    }

    public void setWkid(int wkid) {
        this.wkid = wkid;
    }

    /**
     * The extent as a PKK extent.
     */
    public Extent getPKK() {
        // The boxed bounds pass straight through, so any bound never set stays null in the Extent.
        return new Extent(xmin, ymin, xmax, ymax);
    }
}
