package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the symbology of the feature layer of each GeoPackage dataset for the process.
 */
public final class LayerSerializer {
    private static final Map<String, Long> saved = new HashMap<>();

    private LayerSerializer() {
    }

    private static String key(FeatureClass featureClass) {
        return Native.ObjectGet(featureClass.getHandle(), "Path") + "/" + featureClass.getName();
    }

    /**
     * The saved layer of the dataset, or a new one with the default renderer.
     */
    public static synchronized FeatureLayer obtain(FeatureClass featureClass) {
        Long handle = saved.get(key(featureClass));
        return handle != null ? new FeatureLayer(handle) : new FeatureLayer(featureClass);
    }

    public static synchronized void save(FeatureLayer layer) {
        saved.put(key(layer.getFeatureClass()), layer.getHandle());
    }
}
