/*
 * Wraps an ArcGIS image service as a map layer with a tree of sublayers. When the layer asks for
 * its image service, getImageService first connects an AGS client (connectAGS) and then a native
 * AGSImageService with any custom headers; createRenderer later hands the renderer to that service
 * so it can seed the visible layer ids. getLayers builds the sublayer tree on every call, either
 * from the layer ids in toTileServiceParameters or from the layer info the AGS client loaded, and
 * getLayer searches that tree. The ags field is set only by getImageService, so it stays null
 * until the service has been requested.
 */
package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.renderer.ImageServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.map.service.OnlineUtils;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ImageMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.carrymap.sdk.services.ags.model.data.LayerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AGSImageMapLayer extends ImageMapLayer implements IGroupLayer, AGS.ICustomHeadersSupport {
    private static final long serialVersionUID = 4924795069078492109L;

    public static final String TYPE = "ags_image";

    /**
     * Transient, so after deserialization it is null until getImageService runs again.
     */
    private transient AGS ags;
    private AGS.CustomHTTPHeaders customHeaders;

    public AGS getAgs() {
        return ags;
    }

    public AGSImageMapLayer(String source) {
        super(source);
    }

    public AGSImageMapLayer(String source,ToTileServiceParameters toTileServiceParameters, TileServiceRenderingParameters parameters,
        int tileLifetimeSeconds ) {
        super(source,toTileServiceParameters,parameters,tileLifetimeSeconds);
    }

    @Override
    public void setCustomHeaders(AGS.CustomHTTPHeaders customHeaders) {
        this.customHeaders = customHeaders;
    }

    public AGS connectAGS()
    {
        // Info and legend are loaded only after a successful connect; on failure the method
        // returns null instead of a half-loaded client.
        AGS ags = new AGS(source);
        if (ags.connect()) {
            ags.loadInfo();
            ags.obtainLegend();
            return ags;
        }
        return null;
    }

    @Override
    protected MapService getService() {
        return super.getService();
    }

    @Override
    protected ImageService getImageService() {
        // A null result from connectAGS is still passed to the service, which then skips seeding
        // visible layers in setRenderer.
        ags = connectAGS();
        AGSImageService service = new AGSImageService(source,ags);
        boolean connected = OnlineUtils.Companion.connectWithHeaders(service,customHeaders);
        if (!connected)
            return null;
        return service;
    }

    @Override
    public MapViewRenderer createRenderer(MapController mapController) {
        // The superclass call fills mapViewRenderer; the renderer is passed on only when it exists
        // and the service is the AGS one.
        super.createRenderer(mapController);
        MapService imageService=getService();
        if (mapViewRenderer != null && imageService instanceof AGSImageService)
            ((AGSImageService) imageService).setRenderer((ImageServiceRenderer) mapViewRenderer);

        return mapViewRenderer;
    }

    @Override
    public AGSImageLayer getLayer(String uid) {
        List<AGSImageLayer> layers = getLayers();
        for (AGSImageLayer l : layers) {
            // Depth-first search that compares against the uid's string form; the tree is rebuilt
            // by getLayers, so each call returns freshly made layer objects.
            if (uid.equals(String.valueOf(l.getUid())))
                return l;
            else if (l instanceof AGSImageGroupLayer) {
                l = ((AGSImageGroupLayer) l).getLayer(uid);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    @Override
    public List<AGSImageLayer> getLayers() {
        // LinkedHashMap keeps insertion order, so root layers come out in the order of the ids or
        // layer infos.
        Map<Integer, AGSImageLayer> items = new LinkedHashMap<Integer, AGSImageLayer>();
        if (toTileServiceParameters != null) {
            // Configured layer ids take priority over the service's layer info, and on this path
            // only plain AGSImageLayer entries are made, each with parent id -1.
            for (Integer id : toTileServiceParameters.getLayerIds()) {
                LayerInfo info = new LayerInfo();
                info.setId(id);
                info.setParentLayerId(-1);
                items.put(id, new AGSImageLayer(info, this));
            }
        }
        else if (getAgs() != null){
            List<LayerInfo> layersInfo=getAgs().getData().getLayersInfo();
            for (LayerInfo info : layersInfo) {
                if (info.isParent()) {
                    items.put(info.getId(), new AGSImageGroupLayer(info, this));
                } else {
                    items.put(info.getId(), new AGSImageLayer(info, this));
                }
            }
        }
        return buildTree(items);
    }

    private List<AGSImageLayer> buildTree(Map<Integer, AGSImageLayer> items) {
        List<AGSImageLayer> rootItems = new ArrayList<AGSImageLayer>();
        for (AGSImageLayer layer : items.values()) {
            LayerInfo info = layer.getInfo();
            if (!info.isChild())
                rootItems.add(layer);
            else {
                int parentId = info.getParentLayerId();
                // The cast assumes the parent id names a group layer; a missing parent id leaves
                // the child out of the tree.
                AGSImageGroupLayer parent = (AGSImageGroupLayer) items.get(parentId);
                if (parent != null)
                    parent.addLayer(layer);
            }
        }
        return rootItems;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
