/*
 * A final-field bundle of one identify request, set once through the constructor and read back
 * through one getter per field. Nothing is validated or copied: the layer id array and the layer
 * definition map are kept as given, so changes the caller makes to them later show through the
 * getters.
 */
package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;

import java.util.Map;

/**
 * What MapService.identify asks the service: a point or a geometry at a scale on a view of the
 * given size, the layers and their definitions, and the tolerance in pixels.
 */
public class MapServiceIdentifyParameters {
    /**
     * mapPosition and labelPoint are separate fields, and neither is derived from the other here.
     */
    private final GeoPoint mapPosition, labelPoint;
    private final double planarScale, tolerance;
    /**
     * Keys are layer ids; each maps to the QueryFilter that defines that layer for the request.
     */
    private final Map<Integer, QueryFilter> layerDefs;
    private final DynamicMapLayer dynamicLayer;
    private final Geometry geometry;
    private final SpatialReference spatialReference;
    /**
     * identifyType is a plain int with no range check here; width and height are the view size
     * that the pixel tolerance is measured on.
     */
    private final int width, height, identifyType;
    private final boolean returnGeometry;
    /**
     * Null and empty arrays are both accepted; what each means is left to whoever reads these
     * parameters.
     */
    private final int[] layerIds;
    private final Identifiable identifiable;

    public MapServiceIdentifyParameters(GeoPoint mapPosition, double planarScale, Geometry geometry,
                                        SpatialReference spatialReference, int width, int height, double tolerance,
                                        boolean returnGeometry, int[] layerIds, Map<Integer, QueryFilter> layerDefs,
                                        DynamicMapLayer dynamicLayer, int identifyType, Identifiable identifiable,
                                        GeoPoint labelPoint) {
        this.mapPosition = mapPosition;
        this.planarScale = planarScale;
        this.geometry = geometry;
        this.spatialReference = spatialReference;
        this.width = width;
        this.height = height;
        this.tolerance = tolerance;
        this.returnGeometry = returnGeometry;
        // The array reference is stored, so the caller and this object share one array.
        this.layerIds = layerIds;
        this.layerDefs = layerDefs;
        this.dynamicLayer = dynamicLayer;
        this.identifyType = identifyType;
        this.identifiable = identifiable;
        this.labelPoint = labelPoint;
    }

    public GeoPoint getMapPosition() {
        return mapPosition;
    }

    public double getPlanarScale() {
        return planarScale;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getTolerance() {
        return tolerance;
    }

    public boolean isReturnGeometry() {
        return returnGeometry;
    }

    /**
     * Returns the stored array itself, not a copy; writing into it changes this request.
     */
    public int[] getLayerIds() {
        return layerIds;
    }

    public Map<Integer, QueryFilter> getLayerDefs() {
        return layerDefs;
    }

    public DynamicMapLayer getDynamicLayer() {
        return dynamicLayer;
    }

    public int getIdentifyType() {
        return identifyType;
    }

    public Identifiable getIdentifiable() {
        return identifiable;
    }

    public GeoPoint getLabelPoint() {
        return labelPoint;
    }
}
