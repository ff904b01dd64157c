package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;

/**
 * Draws the labels of the added maps as one image.
 */
public class LabelingService extends ImageService {
    public LabelingService() {
        super(Native.LabelingServiceCreate());
    }

    public void addMap(Map map) {
        Native.LabelingServiceAddMap(getHandle(), map.getHandle());
    }

    public void removeMap(Map map) {
        Native.LabelingServiceRemoveMap(getHandle(), map.getHandle());
    }
}
