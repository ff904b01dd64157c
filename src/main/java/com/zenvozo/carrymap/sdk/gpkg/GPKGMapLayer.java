/*
 * Shows one GeoPackage feature table as a dynamic map layer. The source string is split once into
 * a file path and a dataset name, and the uid is derived from the whole source, so equal sources
 * get equal uids. createService opens the table, wraps its feature layer in a one-layer Map and
 * builds the engine service from that map's handle. The Map and the renderer are kept in transient
 * fields for getMap and getMapRenderer.
 */
package com.zenvozo.carrymap.sdk.gpkg;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.DynamicRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.service.MapService;

import java.io.File;
import java.util.UUID;

/**
 * A map layer of one feature table of a GeoPackage, given as "<file>/<dataset>", drawn with the
 * symbology that LayerSerializer keeps for it.
 */
public class GPKGMapLayer extends DynamicMapLayer {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "gpkg";

    private final String source, file, dataSetName, uid;
    /**
     * Because these are transient, after deserialization both are null until createService and
     * createRenderer set them again.
     */
    private transient Map map;
    private transient DynamicRenderer renderer;

    public GPKGMapLayer(String source) {
        // Splits at the last slash, e.g. /data/maps.gpkg/roads gives the file /data/maps.gpkg and
        // the dataset roads; a source with no slash makes substring throw.
        int slash = source.lastIndexOf('/');
        this.source = source;
        this.file = source.substring(0, slash);
        this.dataSetName = source.substring(slash + 1);
        // A name-based UUID, so the same source text always gives the same uid; getBytes uses the
        // platform default charset.
        this.uid = UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }

    public File getFile() {
        return new File(file);
    }

    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * A map of the dataset's feature layer; null (not loaded) when the file or dataset is missing.
     */
    @Override
    protected MapService createService() {
        // openDataSet returns null when the file holds no features table of that name; then no new
        // map is kept.
        FeatureClass featureClass = new GPKGWorkspace(getFile()).openDataSet(dataSetName);
        if (featureClass == null) {
            return null;
        }
        FeatureLayer layer = LayerSerializer.obtain(featureClass);
        Map m = new Map();
        m.setName(dataSetName);
        // The map's full extent is taken from the feature layer.
        m.setFullExtent(layer.getFullExtent());
        m.getLayers().add(layer);
        map = m;
        // An anonymous MapService subclass wraps the handle of the dynamic service that the engine
        // creates for this map.
        return new MapService(Native.DynamicMapServiceCreate(m.getHandle())) {
        };
    }

    @Override
    public Map getMap() {
        return map;
    }

    @Override
    public MapRenderer createRenderer(MapController mapController) {
        // Each call replaces the kept renderer; after removeRenderer clears it, getMapRenderer
        // returns null.
        renderer = new DynamicRenderer(mapController);
        return renderer;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return renderer;
    }

    @Override
    public void removeRenderer() {
        renderer = null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
