package com.zenvozo.carrymap.sdk.map.manager.graphics;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * A bitmap shown at a point. The bitmap is not kept in saved state.
 */
public class Marker extends Graphics {
    private static final long serialVersionUID = 1L;

    private final transient Bitmap bitmap;

    public Marker(int id, GeoPoint point, Bitmap bitmap) {
        super(id, toGeometry(point), null);
        this.bitmap = bitmap;
    }

    private static Geometry toGeometry(GeoPoint point) {
        Geometry geometry = new Geometry(Geometry.Type.POINT, point.getSpatialReference());
        geometry.addPoint(point);
        return geometry;
    }
}
