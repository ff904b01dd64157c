package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geodatabase.FieldInfo;

/**
 * A layer over a table of rows.
 */
public class DisplayTable extends Layer {
    protected DisplayTable(long handle) {
        super(handle);
    }

    public FieldInfo getFieldInfo(String fieldName) {
        return new FieldInfo(Native.DisplayTableGetFieldInfo(getHandle(), fieldName));
    }

    /**
     * Another typed view of the same native layer; the geo view is the one there is.
     */
    public <T> T cast(int layerTypeId, Class<T> classOfT) {
        if (layerTypeId != Type.GEO.id) {
            throw new IllegalArgumentException("No view of this layer type.");
        }
        return classOfT.cast(new GeoLayer(getHandle()));
    }
}
