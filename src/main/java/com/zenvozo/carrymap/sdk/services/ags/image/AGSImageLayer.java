/*
 * Wraps one LayerInfo as an ILayer for an AGSImageMapLayer; uid and name are read from the info on
 * each call, and every image sublayer reports the same type string.
 */
package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.map.layer.ILayer;
import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

/**
 * A sublayer of an AGS image map layer; its uid is the service's layer id.
 */
public class AGSImageLayer implements ILayer {
    public static final String TYPE = "ags_image_layer";

    protected final LayerInfo info;
    protected final AGSImageMapLayer mapLayer;

    public AGSImageLayer(LayerInfo info, AGSImageMapLayer mapLayer) {
        this.info = info;
        this.mapLayer = mapLayer;
    }

    public LayerInfo getInfo() {
        return info;
    }

    @Override
    public String getUid() {
        // Example: layer id 3 gives uid "3"; sublayers with equal ids get equal uids.
        return String.valueOf(info.getId());
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
