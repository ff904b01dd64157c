package com.zenvozo.carrymap.sdk.map;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.touch.TouchRecognizer;
import com.zenvozo.carrymap.sdk.rendering.Surface;

import java.util.List;

/**
 * The camera of a map view: the centre in the main layer's spatial reference, the map units per
 * pixel and the rotation. Every change is applied at once and reported as a new MapState.
 */
public class MapController {
    private static final double METERS_PER_DEGREE = 111319.49079327357, METERS_PER_INCH = 0.0254;

    public interface Listener {
        void onFullExtentChanged(MapController sender, Envelope fullExtent);

        void onSpatialReferenceChanged(MapController sender, SpatialReference spatialReference);

        void onExtentChanged(MapController sender, MapState state);

        void onDrawStateChanged(MapController sender, boolean drawing);
    }

    private final Surface surface;
    private final Listener listener;
    private final SpatialReference prioritySpatialReference;
    private final Envelope priorityFullExtent;
    private final TouchRecognizer touchRecognizer;
    private final long handle = Native.ObjectCreate("DisplayTransformation");
    private MapLayer mainLayer;
    private Envelope fullExtent;
    private SpatialReference spatialReference;
    private double centerX, centerY, resolution, rotation;
    private boolean checkFullExtent, allowRotation = true;

    public MapController(Surface surface, MapLayer mainLayer, Envelope fullExtent, boolean interpolateTouches,
                         Listener listener, SpatialReference prioritySpatialReference, Envelope priorityFullExtent) {
        this.surface = surface;
        this.listener = listener;
        this.prioritySpatialReference = prioritySpatialReference;
        this.priorityFullExtent = priorityFullExtent;
        this.mainLayer = mainLayer;
        spatialReference = prioritySpatialReference != null ? prioritySpatialReference : mainLayer.getSpatialReference();
        this.fullExtent = toMap(priorityFullExtent != null ? priorityFullExtent : fullExtent);
        touchRecognizer = new TouchRecognizer(this);
        fit(this.fullExtent);
    }

    public MapController setCheckFullExtent(boolean checkFullExtent) {
        this.checkFullExtent = checkFullExtent;
        return this;
    }

    public MapController setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
        if (!allowRotation && rotation != 0) {
            rotation = 0;
            changed();
        }
        return this;
    }

    public TouchRecognizer getTouchRecognizer() {
        return touchRecognizer;
    }

    public Surface getSurface() {
        return surface;
    }

    public MapLayer getMainLayer() {
        return mainLayer;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public void setFullExtent(Envelope fullExtent) {
        this.fullExtent = toMap(fullExtent);
        listener.onFullExtentChanged(this, this.fullExtent);
    }

    public static boolean isExtentValid(Envelope e) {
        return e != null && e.getXMin() < e.getXMax() && e.getYMin() < e.getYMax()
                && !Double.isInfinite(e.getWidth()) && !Double.isInfinite(e.getHeight());
    }

    public void expandFullExtent(GeoPoint point) {
        expandFullExtent(new Envelope(point.x, point.y, point.x, point.y, point.getSpatialReference()));
    }

    public void expandFullExtent(Envelope envelope) {
        Envelope result = fullExtent.clone();
        result.expand(envelope);
        setFullExtent(result);
    }

    /**
     * The main layer gives the spatial reference (unless a priority one was given); the full
     * extent becomes the union of the loaded layers' extents. The view keeps its place and scale.
     */
    public void setMainLayer(MapLayer layer, List<MapLayer> layers) {
        Envelope extent = null;
        for (MapLayer l : layers) {
            if (l.isLoad()) {
                if (extent == null) extent = l.getFullExtent().clone();
                else extent.expand(l.getFullExtent());
            }
        }
        setMainLayerForReinit(layer, extent != null ? extent : layer.getFullExtent());
    }

    public void setMainLayerForReinit(MapLayer layer, Envelope fullExtent) {
        SpatialReference sr = prioritySpatialReference != null ? prioritySpatialReference : layer.getSpatialReference();
        if (sr.isUnknown()) {
            throw new IllegalArgumentException("Unknown spatial reference of the main layer.");
        }
        double planarScale = getMapState().getPlanarScale();
        GeoPoint center = new GeoPoint(centerX, centerY, spatialReference).castToProjection(sr);
        boolean srChanged = !sr.getProjection().equals(spatialReference.getProjection());
        mainLayer = layer;
        spatialReference = sr;
        this.fullExtent = toMap(priorityFullExtent != null ? priorityFullExtent : fullExtent);
        if (srChanged) {
            listener.onSpatialReferenceChanged(this, sr);
        }
        listener.onFullExtentChanged(this, this.fullExtent);
        setPosition(center, planarScale, true, rotation);
    }

    /**
     * Fits the extent into the view.
     */
    public void setExtent(Envelope extent) {
        fit(toMap(extent));
        changed();
    }

    /**
     * Centres the view on the point at the scale; a geodesical scale is turned into the planar one
     * at that point.
     */
    public void setPosition(GeoPoint center, double scale, boolean planar, double rotation) {
        GeoPoint c = center.castToProjection(spatialReference);
        centerX = c.x;
        centerY = c.y;
        resolution = scale * METERS_PER_INCH / SDK.getDensityDpi() / metersPerUnit();
        if (!planar) {
            MapState state = getMapState();
            resolution *= state.getPlanarScale() / state.getGeodesicalScale();
        }
        if (allowRotation) {
            this.rotation = rotation;
        }
        changed();
    }

    /**
     * Moves the map with the finger: the map point under (x, y) goes to (x + dx, y + dy).
     */
    public void pan(float dx, float dy) {
        GeoPoint from = getMapState().toMapPoint(getWidth() / 2f - dx, getHeight() / 2f - dy);
        centerX = from.x;
        centerY = from.y;
        changed();
    }

    /**
     * Zooms in by the factor (below 1 zooms out) around the view's centre.
     */
    public void zoom(double scale) {
        zoom(new PointF(getWidth() / 2f, getHeight() / 2f), scale);
    }

    /**
     * Zooms in by the factor keeping the map point under the focus in place.
     */
    public void zoom(PointF focus, double scale) {
        GeoPoint f = getMapState().toMapPoint(focus.x, focus.y);
        centerX = f.x + (centerX - f.x) / scale;
        centerY = f.y + (centerY - f.y) / scale;
        resolution /= scale;
        changed();
    }

    /**
     * A zoom step that the view draws as a movement until endZoom.
     */
    public void beginZoom(double scale) {
        listener.onDrawStateChanged(this, true);
        zoom(scale);
    }

    public void endZoom() {
        listener.onDrawStateChanged(this, false);
    }

    /**
     * Turns the map to the angle; there are no animation frames, so the duration is not waited.
     */
    public void moveToAngle(double angle, int duration) {
        if (allowRotation) {
            rotation = angle;
            changed();
        }
    }

    public void invalidate() {
        surface.requestRender();
    }

    public MapState getMapState() {
        int dpi = SDK.getDensityDpi();
        DisplayTransformation dt = new DisplayTransformation(handle, spatialReference, centerX, centerY, resolution,
                rotation, getWidth(), getHeight());
        GeoPoint center = new GeoPoint(centerX, centerY, spatialReference);
        double planar = resolution * metersPerUnit() * dpi / METERS_PER_INCH;
        // Ground metres of 100 pixels to the east of the centre.
        double ground = center.distance(dt.toMapPoint(getWidth() / 2f + 100, getHeight() / 2f),
                UnitConverter.LinearUnits.METERS) / 100;
        double geodesical = ground > 0 ? ground * dpi / METERS_PER_INCH : planar;
        Envelope bounds = null;
        for (float[] corner : new float[][]{{0, 0}, {getWidth(), 0}, {0, getHeight()}, {getWidth(), getHeight()}}) {
            GeoPoint p = dt.toMapPoint(corner[0], corner[1]);
            Envelope e = new Envelope(p.x, p.y, p.x, p.y, spatialReference);
            if (bounds == null) bounds = e;
            else bounds.expand(e);
        }
        return new MapState(dt, fullExtent, bounds, center, planar, geodesical, rotation);
    }

    public void dispose() {
        Native.ObjectRelease(handle);
    }

    private double metersPerUnit() {
        return spatialReference.getHandle() == 4326 ? METERS_PER_DEGREE : 1;
    }

    // The view's size from the surface; the screen's until the surface is sized.
    private int getWidth() {
        int w = Native.SurfaceGetSize(surface.getHandle())[0];
        return w > 0 ? w : SDK.getScreenWidth();
    }

    private int getHeight() {
        int h = Native.SurfaceGetSize(surface.getHandle())[1];
        return h > 0 ? h : SDK.getScreenHeight();
    }

    private Envelope toMap(Envelope e) {
        GeoPoint min = new GeoPoint(e.getXMin(), e.getYMin(), e.getSpatialReference()).castToProjection(spatialReference);
        GeoPoint max = new GeoPoint(e.getXMax(), e.getYMax(), e.getSpatialReference()).castToProjection(spatialReference);
        return new Envelope(min.x, min.y, max.x, max.y, spatialReference);
    }

    private void fit(Envelope e) {
        centerX = (e.getXMin() + e.getXMax()) / 2;
        centerY = (e.getYMin() + e.getYMax()) / 2;
        resolution = Math.max(e.getWidth() / getWidth(), e.getHeight() / getHeight());
        if (resolution <= 0) {
            resolution = 1;
        }
    }

    /**
     * Keeps the centre inside the full extent when asked, then reports the new state.
     */
    private void changed() {
        if (checkFullExtent) {
            centerX = Math.max(fullExtent.getXMin(), Math.min(fullExtent.getXMax(), centerX));
            centerY = Math.max(fullExtent.getYMin(), Math.min(fullExtent.getYMax(), centerY));
        }
        listener.onExtentChanged(this, getMapState());
        invalidate();
    }
}
