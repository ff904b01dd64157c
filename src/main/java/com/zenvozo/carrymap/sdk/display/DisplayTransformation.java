package com.zenvozo.carrymap.sdk.display;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * Screen to map transformation of one view state: the map point at the view's centre, the map
 * units per pixel and the rotation (degrees, counter-clockwise on screen).
 */
public class DisplayTransformation {
    private final long handle;
    private final SpatialReference spatialReference;
    private final double centerX, centerY, resolution, rotation;
    private final int width, height;

    public DisplayTransformation(long handle, SpatialReference spatialReference, double centerX, double centerY,
                                 double resolution, double rotation, int width, int height) {
        this.handle = handle;
        this.spatialReference = spatialReference;
        this.centerX = centerX;
        this.centerY = centerY;
        this.resolution = resolution;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
    }

    public long getHandle() {
        return handle;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * The map point under the screen pixel (x to the right, y down from the top left corner).
     */
    public GeoPoint toMapPoint(float x, float y) {
        double dx = (x - width / 2d) * resolution, dy = (height / 2d - y) * resolution;
        double cos = Math.cos(Math.toRadians(rotation)), sin = Math.sin(Math.toRadians(rotation));
        return new GeoPoint(centerX + dx * cos + dy * sin, centerY - dx * sin + dy * cos, spatialReference);
    }

    /**
     * The screen pixel of a map point, which is first projected to this spatial reference.
     */
    public PointF toScreenPoint(GeoPoint point) {
        GeoPoint p = point.castToProjection(spatialReference);
        double mx = p.x - centerX, my = p.y - centerY;
        double cos = Math.cos(Math.toRadians(rotation)), sin = Math.sin(Math.toRadians(rotation));
        return new PointF((float) (width / 2d + (mx * cos - my * sin) / resolution),
                (float) (height / 2d - (mx * sin + my * cos) / resolution));
    }
}
