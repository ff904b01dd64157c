/*
 * A subclass supplies a connected ImageService; createService uses it as is, turns it into a tile
 * service, or also caches that, and createRenderer picks the renderer by the resulting service.
 * The renderer is kept in a transient field, so a deserialized layer has none until createRenderer
 * runs again, and removeRenderer only drops the reference.
 */
package com.zenvozo.carrymap.sdk.services;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.ImageServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.CachedTileService;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;

import java.util.UUID;

/**
 * A map layer of an image service: drawn image by image, or, with tiling parameters, as the tile
 * service made from it (cached when a tile lifetime is given).
 */
public abstract class ImageMapLayer extends MapLayer {
    private static final long serialVersionUID = 1L;

    protected final String source;
    /**
     * A name-based UUID of the source, so the same source always gives the same uid.
     */
    protected final String uid;
    /**
     * Null means no tiling; the one-argument constructor passes null, so such layers draw from the
     * image service directly.
     */
    protected final ToTileServiceParameters toTileServiceParameters;
    private final TileServiceRenderingParameters renderingParameters;
    /**
     * 0 means no cache; any other value wraps the tile service in CachedTileService.
     */
    private final int tileLifetimeSeconds;
    protected transient MapViewRenderer mapViewRenderer;

    protected ImageMapLayer(String source) {
        this(source, null, new TileServiceRenderingParameters(), 0);
    }

    protected ImageMapLayer(String source, ToTileServiceParameters toTileServiceParameters,
                            TileServiceRenderingParameters renderingParameters, int tileLifetimeSeconds) {
        this.source = source;
        // A null source throws NullPointerException here; nameUUIDFromBytes yields an MD5-based
        // version 3 UUID, kept as a 36-character string.
        this.uid = UUID.nameUUIDFromBytes(source.getBytes()).toString();
        this.toTileServiceParameters = toTileServiceParameters;
        this.renderingParameters = renderingParameters;
        this.tileLifetimeSeconds = tileLifetimeSeconds;
    }

    /**
     * A connected image service, or null when it cannot connect.
     */
    protected abstract ImageService getImageService();

    @Override
    protected MapService createService() {
        ImageService imageService = getImageService();
        // A failed connection gives null, which becomes the layer's service unchanged.
        if (imageService == null || toTileServiceParameters == null) {
            return imageService;
        }
        TileService tileService = imageService.toTileService(toTileServiceParameters);
        // A null from toTileService is passed on as is rather than wrapped.
        if (tileService == null || tileLifetimeSeconds == 0) {
            return tileService;
        }
        return new CachedTileService(tileService, tileLifetimeSeconds);
    }

    @Override
    public MapViewRenderer createRenderer(MapController mapController) {
        MapService service = getService();
        // CachedTileService is also a TileService, so cached and uncached tiles share the tile
        // renderer and renderingParameters; any other service is cast to ImageService.
        if (service instanceof TileService) {
            mapViewRenderer = new TileServiceRenderer((TileService) service, mapController, renderingParameters);
        } else {
            // Image-by-image drawing uses no fade-out.
            mapViewRenderer = new ImageServiceRenderer((ImageService) service, mapController, MapRenderer.FadeoutModel.NONE);
        }
        return mapViewRenderer;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return mapViewRenderer;
    }

    @Override
    public void removeRenderer() {
        mapViewRenderer = null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getUid() {
        return uid;
    }
}
