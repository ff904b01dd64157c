/*
 * Keeps one renderer per map layer on a drawing surface, alongside a labeling renderer and a flash
 * renderer built in the constructor. addLayer asks the layer for a renderer, copies the layer's
 * visibility and priority onto it, adds it to the surface and subscribes to the layer's state
 * changes; removeLayer reverses those steps. The StateListener callbacks keep each renderer's
 * visibility and priority in step with its layer. For dynamic layers, the labeling service's set
 * of maps follows both membership and visibility. dispose sets the renderer map to null, which is
 * what isDispose tests, and the layer callbacks throw after that.
 */
package com.zenvozo.carrymap.sdk.map;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.DynamicRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.FlashRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.ImageServiceRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.service.LabelingService;
import com.zenvozo.carrymap.sdk.rendering.Surface;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class RenderController implements MapLayer.StateListener, IDisposable {
	private final Surface surface;
	private final MapController mapController;
	private FlashRenderer flashRenderer;
	private ImageServiceRenderer labelingRenderer;
	private LabelingService labelingService;
	/**
	 * Keyed by layer, so lookups rely on MapLayer.equals and hashCode, which follow the layer's
	 * keeper; set to null on dispose.
	 */
	private HashMap<MapLayer, MapRenderer> rendererMap;

	public RenderController(Surface surface, MapController mapController) {
		rendererMap = new HashMap<MapLayer, MapRenderer>();
		this.surface = surface;
		this.mapController = mapController;
		createLabelingRenderer();
		createFlashRenderer();
		mapController.invalidate();
	}

	private void createLabelingRenderer() {
		labelingService = new LabelingService();
		labelingRenderer = new ImageServiceRenderer(labelingService,
				mapController, MapRenderer.FadeoutModel.NONE);
		// The labeling renderer gets the fixed LABELING priority rather than a priority taken from
		// any layer.
		labelingRenderer.setPriority(MapRenderer.Priority.LABELING.value);
		surface.addRenderer(labelingRenderer);
	}
	
	public void setTrackingMode(boolean mode) {
		// dispose sets labelingRenderer to null, so tracking mode changes after dispose do
		// nothing.
		if (labelingRenderer != null) {
			labelingRenderer.setTrackingMode(mode);
		}
	}
	
	private void createFlashRenderer() {
		flashRenderer = new FlashRenderer(mapController);
		surface.addRenderer(flashRenderer);
	}

	@Override
	public void onVisibilityChanged(MapLayer layer, boolean visible) {
		if (isDispose()) {
			throw new IllegalStateException("RenderController was disposed.");
		}
		MapRenderer r = rendererMap.get(layer);
		if (r != null) {
			// This only acts on a real change, so repeated notifications with the same value
			// neither add the map to the labeling service again nor invalidate.
			if (r.isVisible() != visible) {
				r.setVisible(visible);
				invalidateLabeling(layer, visible);
				mapController.invalidate();
			}
		}
	}

	@Override
	public void onPriorityChanged(MapLayer layer, int oldp, int newp) {
		if (isDispose()) {
			throw new IllegalStateException("RenderController was disposed.");
		}
		// The listener is registered only by addLayer and removed by removeLayer, so a layer
		// reporting here has an entry in the map.
		MapRenderer r = rendererMap.get(layer);
		r.setPriority(newp);
	}

	@Override
	public void onRendererRecreate(MapLayer layer, MapRenderer renderer) {
		// reloadForTiles on the layer has already swapped the renderer on the surface, so only the
		// lookup entry needs replacing here.
		rendererMap.put(layer, renderer);
	}

	public int getLayersCount() {
		return rendererMap.size();
	}

	public boolean contains(MapLayer layer) {
		return rendererMap.containsKey(layer);
	}

	public void addLayer(MapLayer layer) {
		// Adding a layer that is already present is a no-op, so it never gets a second renderer or
		// listener.
		if (rendererMap.containsKey(layer))
			return;
		MapRenderer r = layer.createRenderer(mapController);
		// The cast assumes a DynamicRenderer comes only from a DynamicMapLayer; any other layer
		// type returning one would throw ClassCastException.
		if (r instanceof DynamicRenderer) {
			Map map = ((DynamicMapLayer) layer).getMap();
			((DynamicRenderer) r).addMap(map);
		}
		r.setVisible(layer.isVisible());
		r.setPriority(layer.getPriority());
		surface.addRenderer(r);
		rendererMap.put(layer, r);
		invalidateLabeling(layer, layer.isVisible());
		mapController.invalidate();
		// The listener is subscribed last, so the layer's callbacks always find the renderer
		// already in the map.
		layer.addStateListener(this);
	}

	public void removeLayer(MapLayer layer) {
		// Removing a layer that was never added does nothing.
		if (!rendererMap.containsKey(layer))
			return;
		MapRenderer r = rendererMap.get(layer);
		if (r != null) {
			surface.removeRenderer(r);
		}
		rendererMap.remove(layer);
		// Passing false takes a dynamic layer's map out of the labeling service, whether or not
		// the layer was visible.
		invalidateLabeling(layer, false);
		mapController.invalidate();
		layer.removeStateListener(this);
	}

	public LinkedList<MapLayer> getLayers() {
		LinkedList<MapLayer> lst = new LinkedList<MapLayer>(
				rendererMap.keySet());
		// Returns a new list sorted by ascending priority, so layers with priorities 3, 1, 2 come
		// back as 1, 2, 3, and editing the list leaves the controller unchanged.
		Collections.sort(lst, new MapLayer.PriorityComparator());
		return lst;
	}

	/**
	 * Only dynamic layers feed the labeling service; add puts the layer's map in and false takes
	 * it out.
	 */
	private void invalidateLabeling(MapLayer layer, boolean add) {
		if (layer instanceof DynamicMapLayer) {
			DynamicMapLayer dynamicLayer = (DynamicMapLayer) layer;
			if (add) {
				labelingService.addMap(dynamicLayer.getMap());
			} else {
				labelingService.removeMap(dynamicLayer.getMap());
			}
		}
	}

	public void flash(Geometry geometry, int symbolToFlash) {
		// A null geometry is ignored.
		if (geometry != null) {
			flashRenderer.flash(geometry, symbolToFlash);
		}
	}

	public void invalidate(MapLayer layer) {
		if (rendererMap.containsKey(layer)) {
			rendererMap.get(layer).invalidate();
			// A dynamic layer's labels come from the shared labeling service, so its renderer
			// alone is not enough and the labeling renderer is invalidated as well.
			if (layer instanceof DynamicMapLayer) {
				labelingRenderer.invalidate();
			}
		}
	}

	@Override
	public boolean isDispose() {
		return rendererMap == null;
	}

	@Override
	public void dispose() {
		if (!isDispose()) {
			// Unsubscribing first keeps the layers from calling back into a disposed controller,
			// whose callbacks would throw.
			for (MapLayer l : rendererMap.keySet()) {
				l.removeStateListener(this);
			}
			// This clears every renderer on the surface, including the labeling and flash
			// renderers.
			surface.removeAllRenderer();
			if (mapController != null) {
				mapController.invalidate();
			}
			// A null map marks the controller as disposed, so a second dispose call does nothing.
			rendererMap = null;
			labelingRenderer = null;
			flashRenderer = null;
		}
	}
}
