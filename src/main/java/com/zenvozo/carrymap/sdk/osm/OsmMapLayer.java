/*
 * Map layer for an OSM tile source, identified by its source string. The uid is a name-based UUID
 * of the source bytes, so the same source always gives the same uid. createService connects an
 * OsmTileService with the current custom headers and may wrap it in a cache. createRenderer builds
 * a TileServiceRenderer over getService() and keeps it until removeRenderer clears it.
 */
package com.zenvozo.carrymap.sdk.osm;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.CachedTileService;
import com.zenvozo.carrymap.sdk.map.service.OnlineUtils;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.services.ags.AGS;

import java.util.UUID;

public class OsmMapLayer extends MapLayer implements AGS.ICustomHeadersSupport {
    public static final String TYPE = "osm";
    private static final long serialVersionUID = -7331474899175116153L;
    private final int tileLifetimeSeconds;
    private final String source;
    private final String uid;
    private AGS.CustomHTTPHeaders customHeaders;
    private TileServiceRenderingParameters renderingParameters;
    /**
     * This field is not serialized. After deserialization it stays null until createRenderer runs
     * again.
     */
    private transient TileServiceRenderer mapRenderer;

    public OsmMapLayer(String source) {
        // A lifetime of zero means createService returns the plain OsmTileService without a cache.
        this(source, new TileServiceRenderingParameters(), 0);
    }

    public OsmMapLayer(String source, TileServiceRenderingParameters parameters, int tileLifetimeSeconds) {
        this.source = source;
        // nameUUIDFromBytes builds a version 3 UUID from the bytes. getBytes uses the platform's
        // default charset, and a null source throws here.
        this.uid = UUID.nameUUIDFromBytes(source.getBytes()).toString();
        this.tileLifetimeSeconds = tileLifetimeSeconds;
        this.renderingParameters = parameters;
    }

    @Override
    public void setCustomHeaders(AGS.CustomHTTPHeaders headers) {
        // The headers are read only when createService runs, so they must be set before the
        // service is created.
        this.customHeaders = headers;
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
    protected TileService getService() {
        return (TileService) super.getService();
    }

    @Override
    protected TileService createService() {
        OsmTileService service = new OsmTileService();
        boolean connected = OnlineUtils.Companion.connectWithHeaders(service, customHeaders);
        // If the connection fails, no service is returned.
        if (!connected) return null;

        // A nonzero lifetime wraps the service in a CachedTileService with that many seconds. For
        // example, 3600 gives tiles a one-hour lifetime.
        return tileLifetimeSeconds != 0 ? new CachedTileService(service, tileLifetimeSeconds) : service;
    }

    @Override
    public MapRenderer createRenderer(MapController mapController) {
        // Each call replaces the stored renderer, and getMapRenderer returns only the latest one.
        mapRenderer = new TileServiceRenderer(getService(), mapController, renderingParameters);
        return mapRenderer;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    @Override
    public void removeRenderer() {
        mapRenderer = null;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
