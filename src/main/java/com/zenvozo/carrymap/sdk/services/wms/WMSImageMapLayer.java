/*
 * Exposes a WMS endpoint as an image map layer on top of the shared ImageMapLayer base.
 * getImageService creates a native WMS image service and connects it to the source, returning null
 * when the connection fails. The renderer returned is the base class's mapViewRenderer.
 */
package com.zenvozo.carrymap.sdk.services.wms;

import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ImageMapLayer;

public class WMSImageMapLayer  extends ImageMapLayer {

    public static final String TYPE = "wms";

    @Override
    public String getSource() {
        return source;
    }

    private transient WMSImageService wmsImageService;

    public WMSImageMapLayer(String source) {
        super(source);
    }

    public WMSImageMapLayer(String source, ToTileServiceParameters parameters, TileServiceRenderingParameters renderingParameters,
        int tileLifetimeSeconds) {
        super(source,parameters,renderingParameters,tileLifetimeSeconds);
    }

    @Override
    protected ImageService getImageService() {
        WMSImageService service = new WMSImageService();
        // A failed connect returns null rather than an unconnected service.
        if (!service.connect(source))
            return null;
        return service;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return mapViewRenderer;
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
