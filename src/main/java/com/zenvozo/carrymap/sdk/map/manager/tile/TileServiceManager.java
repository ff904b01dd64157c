/*
 * Keeps an ordered map from each added tile service to its renderer; the renderer is null while
 * the map does not draw. The render listener creates a renderer for each service on begin and
 * disposes and clears them all on end. addService and removeService do the same for a single
 * service at any time. Nothing is written to the instance state, so added services are not kept
 * across a save and restore.
 */
package com.zenvozo.carrymap.sdk.map.manager.tile;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws tile services over the map layers, each with its own renderer while the map draws.
 */
public class TileServiceManager extends MapManager {
    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;
    /**
     * Insertion order means renderers are re-created in the order their services were added.
     */
    private final LinkedHashMap<TileService, MapRenderer> renderers = new LinkedHashMap<>();

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            for (TileService service : renderers.keySet()) {
                // addRenderer puts to a key that already exists, which is no structural change, so
                // this iteration over keySet stays valid.
                addRenderer(service);
            }
        }

        @Override
        public void onEndDraw(MapView mapView) {
            for (Map.Entry<TileService, MapRenderer> entry : renderers.entrySet()) {
                removeRenderer(entry.getValue());
                // Setting the value through the entry is allowed while iterating; the null marks
                // the service as having no renderer until the next begin.
                entry.setValue(null);
            }
        }
    };

    public TileServiceManager(MapView mapView, ObjectProvider<Surface> surfaceProvider,
                              ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;
        mapView.addRendererListener(renderListener);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void addService(TileService service) {
        // The service is registered even when the map does not draw, so onBeginDraw creates its
        // renderer later.
        renderers.put(service, null);
        if (mapView.isDrawLayers()) {
            addRenderer(service);
        }
    }

    public void removeService(TileService service) {
        // remove returns null for an unknown service or for one without a renderer, and
        // removeRenderer ignores that null.
        removeRenderer(renderers.remove(service));
    }

    private void addRenderer(TileService service) {
        MapRenderer renderer = new TileServiceRenderer(service, mapControllerProvider.get(),
                new TileServiceRenderingParameters());
        surfaceProvider.get().addRenderer(renderer);
        renderers.put(service, renderer);
    }

    private void removeRenderer(MapRenderer renderer) {
        if (renderer != null) {
            // The renderer is taken off the surface before it is disposed, so the surface does not
            // keep it afterwards.
            surfaceProvider.get().removeRenderer(renderer);
            renderer.dispose();
        }
    }
}
