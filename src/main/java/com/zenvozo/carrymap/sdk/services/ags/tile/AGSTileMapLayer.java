/*
 * Wraps an ArcGIS tile or vector tile server as a map layer. createService connects an
 * AGSTileService with any custom headers and, when a tile lifetime is set, wraps it in a
 * CachedTileService. createRenderer picks a MapBoxRenderer or a TileServiceRenderer by the source
 * suffix and keeps it until removeRenderer. getLayers reads layer info through getAgs, which
 * unwraps the cache when present, and builds a tree of tile layers that getLayer searches
 * depth-first.
 */
package com.zenvozo.carrymap.sdk.services.ags.tile;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.renderer.MapBoxRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.CachedTileService;
import com.zenvozo.carrymap.sdk.map.service.OnlineUtils;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.map.service.TileServiceLayer;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AGSTileMapLayer extends TileServiceLayer implements IGroupLayer, AGS.ICustomHeadersSupport {

    private static final long serialVersionUID = -7331474899175116153L;

    public static final String TYPE="ags_tile";

    /**
     * source and uid are final and set once, so a layer always keeps the identity it was built
     * with.
     */
    private final String source, uid;
    private final int tileLifetimeSeconds;
    private final TileServiceRenderingParameters renderingParameters;

    private transient MapRenderer mapRenderer;
    private AGS.CustomHTTPHeaders customHeaders;

    public AGSTileMapLayer(String source) {
        // Uses default rendering parameters and a lifetime of 0, which means no tile cache.
        this(source, new TileServiceRenderingParameters(), 0);
    }

    /**
     * The check is case-sensitive and only on the URL's ending.
     */
    public boolean isVectorTile()
    {
        return source.endsWith("VectorTileServer");
    }

    public AGSTileMapLayer(String source, TileServiceRenderingParameters renderingParameters,
        int tileLifetimeSeconds) {
        this.source = source;
        // A name-based UUID from the source bytes, so the same source string always gives the same
        // uid across runs; the bytes use the platform default charset.
        this.uid = UUID.nameUUIDFromBytes(source.getBytes()).toString();
        this.tileLifetimeSeconds = tileLifetimeSeconds;
        this.renderingParameters = renderingParameters;
    }

    @Override
    public void setCustomHeaders(AGS.CustomHTTPHeaders customHeaders) {
        this.customHeaders=customHeaders;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public AGS getAgs() {
        if (getService() instanceof AGSTileService)
            return ((AGSTileService) getService()).getAgs();
        else if (getService() instanceof CachedTileService) {
            // The cast assumes the cache wraps an AGSTileService.
            AGSTileService tileService = (AGSTileService) ((CachedTileService) getService()).getService();
            return tileService.getAgs();
        }
        return null;
    }

    @Override
    protected TileService getService() {
        return (TileService) super.getService();
    }

    @Override
    protected TileService createService()
    {
        AGSTileService service = new AGSTileService(source);
        boolean connected = OnlineUtils.Companion.connectWithHeaders(service,customHeaders);
        if (!connected)
            return null;
        // For example, 3600 wraps the service in a cache with that lifetime, while 0 returns the
        // plain service.
        if (tileLifetimeSeconds != 0)
            return new CachedTileService(service, tileLifetimeSeconds);
        return service;
    }

    @Override
    public MapRenderer createRenderer(MapController mapController) {
        // Before the layer has loaded, no renderer is made and mapRenderer keeps its earlier
        // value.
        if (isLoad()) {
            if (isVectorTile())
                mapRenderer = new MapBoxRenderer(getService(), mapController);
            else
                mapRenderer=new TileServiceRenderer(getService(),mapController,renderingParameters);
            return mapRenderer;
        }
        return null;
    }

    @Override
    public AGSTileLayer getLayer(String uid)
    {
        List<AGSTileLayer> layers = getLayers();
        for(AGSTileLayer l:layers)
        {
            if (uid.equals(String.valueOf(l.getUid())))
                return l;
            else if (l instanceof AGSTileGroupLayer)
            {
                l = ((AGSTileGroupLayer)l).getLayer(uid);
                if (l!=null)
                    return  l;
            }
        }
        return null;
    }

    @Override
    public List<AGSTileLayer> getLayers() {
        Map<Integer,AGSTileLayer> items=new LinkedHashMap<Integer, AGSTileLayer>();
        // Any exception while reading layer info, such as getAgs returning null, is swallowed, so
        // the result is then an empty list.
        try {
            List<LayerInfo> layersInfo = getAgs().getData().getLayersInfo();
            for (LayerInfo info : layersInfo) {
                if (info.isParent())
                    items.put(info.getId(),new AGSTileGroupLayer(info,this));
                else
                    items.put(info.getId(),new AGSTileLayer(info,this));
            }
        }
        catch(Exception ex) {
        }
        return buildTree(items);
    }
    private List<AGSTileLayer> buildTree(Map<Integer,AGSTileLayer> items)
    {
        List<AGSTileLayer> rootItems=new ArrayList<AGSTileLayer>();

        for(AGSTileLayer layer:items.values()) {
            LayerInfo info = layer.getInfo();
            if (!info.isChild())
                rootItems.add(layer);
            else {
                // Unlike the image layer, there is no null check here: a child whose parent id is
                // not in the map throws outside the try block.
                int parentId = layer.getInfo().getParentLayerId();
                AGSTileGroupLayer parent=(AGSTileGroupLayer)items.get(parentId);
                parent.addLayer(layer);
            }
        }
        return rootItems;
    }

    @Override
    public MapRenderer getMapRenderer()
    {
        return mapRenderer;
    }

    @Override
    public void removeRenderer() {
        // Drops the reference only; the next createRenderer call builds a new one.
        mapRenderer = null;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
