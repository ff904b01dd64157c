package com.zenvozo.carrymap.sdk.map;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * A snapshot of the map view: position, scales, rotation and extents at one moment.
 */
public class MapState {
    // MapLayer reads this field by reflection, under this name.
    private final DisplayTransformation displayTransformation;
    private final Envelope fullExtent, fittedBounds;
    private final GeoPoint position;
    private final double planarScale, geodesicalScale, rotation;

    MapState(DisplayTransformation displayTransformation, Envelope fullExtent, Envelope fittedBounds, GeoPoint position,
             double planarScale, double geodesicalScale, double rotation) {
        this.displayTransformation = displayTransformation;
        this.fullExtent = fullExtent;
        this.fittedBounds = fittedBounds;
        this.position = position;
        this.planarScale = planarScale;
        this.geodesicalScale = geodesicalScale;
        this.rotation = rotation;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    /**
     * The visible extent (around the rotated view).
     */
    public Envelope getFittedBounds() {
        return fittedBounds;
    }

    public SpatialReference getSpatialReference() {
        return displayTransformation.getSpatialReference();
    }

    /**
     * The map point at the centre of the view.
     */
    public GeoPoint getPosition() {
        return position;
    }

    /**
     * Scale denominator in map units.
     */
    public double getPlanarScale() {
        return planarScale;
    }

    /**
     * Scale denominator in true ground metres at the centre.
     */
    public double getGeodesicalScale() {
        return geodesicalScale;
    }

    /**
     * The scale shown to the user: the true one.
     */
    public double getUserScale() {
        return geodesicalScale;
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * Direction of the view's top, in degrees clockwise from north.
     */
    public double getAzimuth() {
        return ((-rotation % 360) + 360) % 360;
    }

    public GeoPoint toMapPoint(float x, float y) {
        return displayTransformation.toMapPoint(x, y);
    }

    public PointF toScreenPoint(GeoPoint point) {
        return displayTransformation.toScreenPoint(point);
    }
}
