/*
 * Keeps the graphics added to the map in an id-keyed map and mirrors that map into a
 * GraphicsRenderer, which exists only between the map view's begin-draw and end-draw callbacks.
 * Each put, remove or clear changes the map first and notifies listeners. The change then goes to
 * the renderer only if one exists. While there is no renderer, changes only build up in the map,
 * and invalidate() replays the whole map once a renderer is created. Clicks reported by the
 * renderer are looked up by id and passed to listeners. Saved state is a copy of the map written
 * to a Bundle.
 */
package com.zenvozo.carrymap.sdk.map.manager.graphics;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.GraphicsRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 矢量图形管理器。可以用于在地图上添加和删除各种简单的矢量图形。<br>
 * 根据添加到地图上的图形的标识来区别它们，并通过标识移除它们。
 */
public class GraphicsManager extends MapManager {
    /**
     * The key is prefixed with the class name so it cannot clash with other managers' entries in
     * the same Bundle.
     */
    private static final String
            TAG = GraphicsManager.class.getName(),
            KEY_BUNDLE_GRAPHICS = TAG + ".key_bundle_graphics";
    private final GraphicsObservable graphicsObservable = new GraphicsObservable();
    /**
     * Insertion order decides the order of getGraphics() and of replays. Putting an id that is
     * already present replaces the value but keeps its original position.
     */
    private final LinkedHashMap<Integer, Graphics> graphicsMap = new LinkedHashMap<>();
    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;
    private final MapRenderer.Priority priority;
    /**
     * Null whenever the view is not drawing, so every use checks for null first.
     */
    private GraphicsRenderer graphicsRenderer;

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            Surface surface = surfaceProvider.get();
            MapController mapController = mapControllerProvider.get();
            // A new renderer is built on each begin-draw from the provider's current controller.
            // Priority and click listener are set before it is added to the surface.
            graphicsRenderer = new GraphicsRenderer(mapController);
            graphicsRenderer.setPriority(priority.value);
            graphicsRenderer.setListener(clickListener);
            surface.addRenderer(graphicsRenderer);
            // The new renderer has not been given the stored graphics, so the whole map is
            // replayed into it here.
            invalidate();
        }

        @Override
        public void onEndDraw(MapView mapView) {
            // Guards against an end-draw with no matching begin-draw, or a repeated one.
            if (graphicsRenderer != null) {
                Surface surface = surfaceProvider.get();
                // Removed from the surface before it is disposed, then nulled so later puts and
                // removes only touch the map.
                surface.removeRenderer(graphicsRenderer);
                graphicsRenderer.dispose();
                graphicsRenderer = null;
            }
            // The graphics stay in the map, so the next begin-draw draws them again.
        }
    };

    private final StateListener stateListener = new StateListener() {
        @Override
        public void onSpatialReferenceChanged(MapView mapView, SpatialReference spatialReference) {
            // A spatial-reference change re-puts every stored graphic so the renderer redraws
            // them; without a renderer this does nothing.
            invalidate();
        }

        @Override
        public void onFullExtentChanged(MapView mapView, Envelope envelope) {
        }
    };

    private final GraphicsRenderer.Listener clickListener = new GraphicsRenderer.Listener() {
        @Override
        public void onGraphicsClick(int id) {
            // An id with no entry gives null, and that null is passed on to the listeners.
            Graphics graphics = graphicsMap.get(id);
            graphicsObservable.notifyClicked(graphics);
        }
    };

    /**
     * 构造函数。
     *
     * @param mapView               地图视图。
     * @param surfaceProvider       画布提供者。
     * @param mapControllerProvider 地图控制器提供者。
     * @param priority              绘制顺序优先级。
     */
    public GraphicsManager(MapView mapView, ObjectProvider<Surface> surfaceProvider, ObjectProvider<MapController> mapControllerProvider,
                           MapRenderer.Priority priority) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;
        this.priority = priority;
        // Listeners are registered first so that no later begin-draw or end-draw is missed.
        mapView.addRendererListener(renderListener);
        mapView.addStateListener(stateListener);
        // If the view is already drawing layers, no begin-draw will arrive for it, so one is run
        // directly to create the renderer now.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    /**
     * 构造函数。<br>
     * 绘制顺序优先级默认为MapRenderer.Priority.GRAPHIC。
     *
     * @param mapView               地图视图。
     * @param surfaceProvider       画布提供者。
     * @param mapControllerProvider 地图控制器提供者。
     */
    public GraphicsManager(MapView mapView, ObjectProvider<Surface> surfaceProvider, ObjectProvider<MapController> mapControllerProvider) {
        this(mapView, surfaceProvider, mapControllerProvider, MapRenderer.Priority.GRAPHIC);
    }

    /**
     * Fragment的onSaveInstanceState()可以调此方法进行Manager状态保存。
     *
     * @param bundle Fragment的onSaveInstanceState()方法参数中的Bundle。
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores a copy, so later changes to the manager do not alter what was saved.
        bundle.putSerializable(KEY_BUNDLE_GRAPHICS, new LinkedHashMap<>(graphicsMap));
    }

    /**
     * Fragment或Activity的onCreate()可以调此方法进行Manager状态恢复。<br>
     * 如果有图层，Manager会绘制出默认恢复的图形，否则需要调用invalidate()方法绘制默认恢复的图形。
     *
     * @param bundle Fragment或Activity的onCreate()方法参数中的Bundle。
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // Merges into the current map without clearing it, and overwrites equal ids. It sends no
        // notifications and does not touch the renderer, so an existing renderer only shows these
        // graphics after invalidate().
        graphicsMap.putAll((Map<Integer, Graphics>) bundle.getSerializable(KEY_BUNDLE_GRAPHICS));
    }

    /**
     * 添加图形监听器。
     *
     * @param listener 图形监听器。
     */
    public void addGraphicsListener(GraphicsListener listener) {
        graphicsObservable.registerObserver(listener);
    }

    /**
     * 移除图形监听器。
     *
     * @param listener 图形监听器。
     */
    public void removeGraphicsListener(GraphicsListener listener) {
        graphicsObservable.unregisterObserver(listener);
    }

    /**
     * 获取图形数量。
     *
     * @return 图形数量。
     */
    public int getGraphicsCount() {
        return graphicsMap.size();
    }

    /**
     * 获取用指定标识添加的图形。
     *
     * @param id 标识。
     * @return 图形。若该标识没有添加过图形返回null。
     */
    public Graphics getGraphics(int id) {
        return graphicsMap.get(id);
    }

    /**
     * 获取所有图形。
     *
     * @return 图形列表。
     */
    public List<Graphics> getGraphics() {
        // Returns a new list in insertion order; changing it does not affect the manager.
        return new ArrayList<>(graphicsMap.values());
    }

    /**
     * 添加图形。
     *
     * @param graphics 图形。
     * @return 如果在添加之前有用图形标识则返回之前的图形，否则返回null。
     */
    public Graphics putGraphics(Graphics graphics) {
        if (graphics != null) {
            // Replaces any graphic with the same id; previous is null when the id was new, and
            // listeners receive both.
            Graphics previous = graphicsMap.put(graphics.getId(), graphics);
            graphicsObservable.notifyAdded(graphics, previous);
            if (graphicsRenderer != null) {
                graphicsRenderer.put(graphics);
                graphicsRenderer.invalidate();
            }
            return previous;
        } else {
            // Null is rejected before any state changes or notifications.
            throw new NullPointerException("Graphics is null.");
        }
    }

    /**
     * 添加图形。
     *
     * @param graphicsList 图形列表。
     */
    public void putAllGraphics(Collection<? extends Graphics> graphicsList) {
        // Each element goes through putGraphics, so every element gets its own notification and
        // renderer invalidate. A null element throws partway and leaves the earlier ones added.
        for (Graphics graphics : graphicsList) {
            putGraphics(graphics);
        }
    }

    /**
     * 移除图形。
     *
     * @param id 标识。
     * @return 被移除的图形。
     */
    public Graphics removeGraphics(int id) {
        // An unknown id returns null with no notification and no renderer call.
        Graphics graphics = graphicsMap.remove(id);
        if (graphics != null) {
            graphicsObservable.notifyRemoved(graphics);
            if (graphicsRenderer != null) {
                graphicsRenderer.remove(graphics);
                graphicsRenderer.invalidate();
            }
        }
        return graphics;
    }

    /**
     * 移除图形。
     *
     * @param graphicsList 图形列表。
     */
    public void removeAllGraphics(Collection<? extends Graphics> graphicsList) {
        for (Graphics graphics : graphicsList) {
            // Removes by each element's id, so whatever graphic is stored under that id is
            // removed, even if it is a different object.
            removeGraphics(graphics.getId());
        }
    }

    /**
     * 清空所有图形。
     */
    public void clear() {
        // notifyClear fires even when the map was already empty.
        graphicsMap.clear();
        if (graphicsRenderer != null) {
            graphicsRenderer.removeAll();
            graphicsRenderer.invalidate();
        }
        graphicsObservable.notifyClear();
    }

    /**
     * 使地图刷新已经添加过的图形。
     */
    public void invalidate() {
        // Does nothing without a renderer or with no graphics; otherwise it puts every graphic in
        // insertion order and invalidates once.
        if (graphicsRenderer != null && !graphicsMap.isEmpty()) {
            for (Graphics graphics : graphicsMap.values()) {
                graphicsRenderer.put(graphics);
            }
            graphicsRenderer.invalidate();
        }
    }
}
