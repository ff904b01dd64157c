package com.zenvozo.carrymap.sdk.map.manager.paint;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.FreehandRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

/**
 * <h2>Менеджер рисования на карте</h2>
 */
public class PaintManager extends MapManager {

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;

    private ArrowRenderer arrowRenderer;
    private FreehandRenderer freehandRenderer;

    /**
     * Инициализирует новый экземпляр {@link PaintManager}
     *
     * @param mapView              Карта
     * @param surfaceProvider      Поставщик графической поверхности
     * @param mapControllerProvider Поставщик управления картой
     */
    public PaintManager(final MapView mapView,
                        final ObjectProvider<Surface> surfaceProvider,
                        final ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;

        mapView.addRendererListener(renderListener);
        if (mapView.isDrawLayers()) {
            // If layers are already being drawn, run the begin handler now, because that draw
            // began before this listener was registered.
            renderListener.onBeginDraw(mapView);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // nothing to do
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // nothing to do
    }

    /**
     * Возвращает признак работы рисователя произвольных от руки
     *
     * @return true - если работа рисователя произвольных от руки начата, иначе - false
     */
    public boolean freehandIsRunning() {
        // The renderer field is set only by the prepare methods and cleared by the end methods or
        // by the end of drawing.
        return freehandRenderer != null;
    }

    /**
     * Начинает работу рисователя произвольных от руки
     *
     * @param color Цвет
     * @param width Ширина
     */
    public void freehandStart(int color, double width) {
        // Does nothing if the controller or surface is missing or layers are not drawn;
        // freehandIsRunning then stays false.
        final FreehandRenderer renderer = prepareFreehandRenderer();
        if (renderer == null) {
            return;
        }

        renderer.begin(color, width);
    }

    /**
     * Устанавливает стиль отображения
     *
     * @param color Цвет
     * @param width Ширина
     */
    public void freehandSetStyle(int color, double width) {
        // Does nothing if no freehand drawing is running.
        if (freehandRenderer == null) {
            return;
        }

        freehandRenderer.setStyle(color, width);
    }

    /**
     * Завершает работу рисователя произвольных от руки
     *
     * @return Нарисованные произвольные от руки
     */
    public Geometry freehandEnd() {
        if (freehandRenderer == null) {
            return null;
        }

        // Take the geometry before removal and disposal. The field is nulled last, so
        // freehandIsRunning reports false only after cleanup.
        final Geometry geometry = freehandRenderer.end();
        surfaceProvider.get().removeRenderer(freehandRenderer);
        freehandRenderer.dispose();
        freehandRenderer = null;
        return geometry;
    }

    /**
     * Возвращает признак работы рисователя стрелки
     *
     * @return true - если работа рисователя стрелки начата, иначе - false
     */
    public boolean arrowIsRunning() {
        return arrowRenderer != null;
    }

    /**
     * Начинает работу рисователя стрелки
     *
     * @param color Цвет
     * @param width Ширина
     */
    public void arrowStart(int color, double width) {
        final ArrowRenderer renderer = prepareArrowRenderer();
        if (renderer == null) {
            return;
        }

        renderer.begin(color, width);
    }

    /**
     * Устанавливает стиль отображения
     *
     * @param color Цвет
     * @param width Ширина
     */
    public void arrowSetStyle(int color, double width) {
        // Does nothing if no arrow drawing is running.
        if (arrowRenderer == null) {
            return;
        }

        arrowRenderer.setStyle(color, width);
    }

    /**
     * Завершает работу рисователя стрелки
     *
     * @return Нарисованная стрелка
     */
    public Geometry arrowEnd() {
        if (arrowRenderer == null) {
            return null;
        }

        // Same order as freehandEnd: collect the result, detach it from the surface, dispose it,
        // then clear the field.
        final Geometry geometry = arrowRenderer.end();
        surfaceProvider.get().removeRenderer(arrowRenderer);
        arrowRenderer.dispose();
        arrowRenderer = null;
        return geometry;
    }

    /**
     * Обеспечивает рисователь произвольных от руки
     *
     * @return Рисователь произвольных от руки
     */
    private FreehandRenderer prepareFreehandRenderer() {
        final MapController controller = mapControllerProvider.get();
        final Surface surface = surfaceProvider.get();
        // A renderer is created only when both providers return objects and the map draws layers.
        if (controller == null || surface == null || !mapView.isDrawLayers()) {
            return null;
        }

        // Restarting drops the previous renderer without calling end, so its unfinished drawing is
        // discarded.
        if (freehandRenderer != null) {
            surface.removeRenderer(freehandRenderer);
            freehandRenderer.dispose();
        }

        final FreehandRenderer renderer = new FreehandRenderer(controller);
        // The priority sets where freehand output sits among the other renderers on the surface.
        renderer.setPriority(MapRenderer.Priority.PAINT_FREEHAND.value);

        surface.addRenderer(renderer);
        // The field is assigned only after the renderer is on the surface, so a running renderer
        // is always attached.
        freehandRenderer = renderer;

        return renderer;
    }

    /**
     * Обеспечивает рисователь стрелки
     *
     * @return Рисователь стрелки
     */
    private ArrowRenderer prepareArrowRenderer() {
        final MapController controller = mapControllerProvider.get();
        final Surface surface = surfaceProvider.get();
        if (controller == null || surface == null || !mapView.isDrawLayers()) {
            return null;
        }

        // Restarting drops the previous arrow and its unfinished drawing.
        if (arrowRenderer != null) {
            surface.removeRenderer(arrowRenderer);
            arrowRenderer.dispose();
        }

        final ArrowRenderer renderer = new ArrowRenderer(controller);
        renderer.setPriority(MapRenderer.Priority.PAINT_ARROW.value);

        surface.addRenderer(renderer);
        arrowRenderer = renderer;

        return renderer;
    }

    /**
     * Слушает события рисования
     */
    private final RenderListener renderListener = new RenderListener() {

        // Nothing happens here; renderers are created only by the start methods.
        @Override
        public void onBeginDraw(MapView mapView) {}

        @Override
        public void onEndDraw(MapView mapView) {
            // When drawing ends, both drawings are ended and their geometries discarded. Arrow is
            // handled before freehand.
            if (arrowRenderer != null) {
                arrowRenderer.end();
                surfaceProvider.get().removeRenderer(arrowRenderer);
                arrowRenderer.dispose();
                arrowRenderer = null;
            }

            if (freehandRenderer != null) {
                freehandRenderer.end();
                surfaceProvider.get().removeRenderer(freehandRenderer);
                freehandRenderer.dispose();
                freehandRenderer = null;
            }
        }
    };
}
