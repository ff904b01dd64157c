package com.zenvozo.kadastr.core.models.favorite;

import com.zenvozo.kadastr.core.models.identify.compounds.Center;

import io.realm.RealmObject;

/**
 * The stored center of a favorite, in Web Mercator.
 */
public class FavoritePoint extends RealmObject {

    private Double x;
    private Double y;

    public void setX(Double x) {
        this.x = x;
    }

    public void setY(Double y) {
        this.y = y;
    }

    /**
     * The point as a PKK center.
     */
    public Center getPKK() {
        return new Center(x, y);
    }
}
