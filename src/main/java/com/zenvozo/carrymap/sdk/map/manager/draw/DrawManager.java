/*
 * Runs interactive drawing of a geometry on the map by driving a GeometryEditRenderer and relaying
 * its edit events to registered DrawListeners. The renderer is created and added to the surface
 * when the map view begins drawing and is removed and disposed when drawing ends. The geometry
 * field also serves as the started flag: start sets it, stop clears it after reporting the final
 * geometry projected back to the starting spatial reference. A geometry that is started or
 * restored before any renderer exists is held until the next begin-draw event, which resumes
 * editing in state 2. Saved instance state keeps only the geometry, its spatial reference and the
 * create-mode flag.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.Pulsar;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.GeometryEditRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

/**
 * 标绘管理者
 */
public class DrawManager extends MapManager {

  private static final String TAG = DrawManager.class.getName();
  private static final String KEY_BUNDLE_GEOMETRY = TAG + ".key_bundle_geometry";
  private static final String KEY_BUNDLE_SPATIAL_REFERENCE = TAG + ".key_bundle_spatial_reference";
  private static final String KEY_BUNDLE_IS_CREATE_MODE = TAG + ".key_bundle_is_create_mode";

  /**
   * Providers are resolved on each begin or end draw event, not at construction.
   */
  private final ObjectProvider<Surface> surfaceProvider;
  private final ObjectProvider<MapController> mapControllerProvider;
  private final MapRenderer.Priority priority;

  private final DrawObservable observable = new DrawObservable();

  /**
   * Non-null means drawing has started. While editing it tracks the geometry last reported by the
   * renderer; after a restore it holds the saved geometry until a renderer resumes it.
   */
  private Geometry geometry;
  private SpatialReference spatialReference;
  /**
   * Only restore sets this and stop clears it; invalidate passes state 0 when it is true and 1
   * otherwise.
   */
  private boolean isCreateMode;

  /**
   * Null before the first begin-draw event and after each end-draw event, so every public method
   * checks it.
   */
  private GeometryEditRenderer geometryEditRenderer;

  /**
   * 图形编辑监听者
   */
  private final GeometryEditRenderer.Listener editListener = new GeometryEditRenderer.Listener() {

    @Override
    public MapState getMapState() {
      return mapView.getMapState();
    }

    @Override
    public void onGeometryChanged(Geometry geometry) {
      // Events arriving after stop are dropped, since assigning geometry here would make isStarted
      // true again.
      if(!isStarted()) {
        return;
      }

      DrawManager.this.geometry = geometry;
      observable.notifyGeometryChanged(geometry);
    }

    @Override
    public void onBeginNewPart(Geometry geometry) {
      if(!isStarted()) {
        return;
      }

      DrawManager.this.geometry = geometry;
      observable.notifyBeginNewPart();
    }

    @Override
    public void onMissClick(TouchEvent touchEvent) {
      if(!isStarted()) {
        return;
      }

      observable.notifyMissClick(touchEvent);
    }

    @Override
    public boolean onNewVertex(Geometry rawGeometry, int vertexIndex, GeoPoint geoPoint) {
      if(!isStarted()) {
        // When drawing has not started, vertex events return true without asking any listener.
        return true;
      }

      return observable.notifyNewVertex(rawGeometry, vertexIndex, geoPoint);
    }

    @Override
    public boolean onRemoveVertex(Geometry rawGeometry, int vertexIndex) {
      if(!isStarted()) {
        return true;
      }

      return observable.notifyRemoveVertex(rawGeometry, vertexIndex);
    }

    @Override
    public boolean onBeginMoveVertex(Geometry rawGeometry, int vertexIndex) {
      if(!isStarted()) {
        return true;
      }

      return observable.notifyBeginMoveVertex(rawGeometry, vertexIndex);
    }
  };

  private final RenderListener renderListener = new RenderListener() {
    @Override
    public void onBeginDraw(MapView mapView) {
      // A new renderer is built for every begin-draw event, configured with this manager's
      // priority and edit listener, then added to the surface.
      Surface surface = surfaceProvider.get();
      MapController mapController = mapControllerProvider.get();

      geometryEditRenderer = new GeometryEditRenderer(mapController);
      geometryEditRenderer.setPriority(priority.value);
      geometryEditRenderer.setListener(editListener);
      surface.addRenderer(geometryEditRenderer);
      mapController.invalidate();

      if(!isStarted()) {
        return;
      }

      // Resume drawing of a geometry restored before the renderer existed
      geometry.project(spatialReference);
      // Clearing the field first keeps start from treating this as a running drawing and calling
      // stop, which would notify listeners and drop the geometry.
      Geometry focusGeometry = geometry;
      geometry = null;
      start(focusGeometry, 2);
    }

    @Override
    public void onEndDraw(MapView mapView) {
      // Stopping before removal lets stop read the final geometry from the renderer and notify
      // listeners.
      DrawManager.this.stop();

      if(geometryEditRenderer != null) {
        surfaceProvider.get().removeRenderer(geometryEditRenderer);
        geometryEditRenderer.dispose();
        geometryEditRenderer = null;
      }
    }
  };

  /**
   * <p/>标绘管理者构造函数
   *
   * @param mapView
   * @param surfaceProvider
   * @param mapControllerProvider
   * @param priority
   */
  public DrawManager(MapView mapView, ObjectProvider<Surface> surfaceProvider,
                     ObjectProvider<MapController> mapControllerProvider, MapRenderer.Priority priority) {
    super(mapView);

    this.surfaceProvider = surfaceProvider;
    this.mapControllerProvider = mapControllerProvider;
    this.priority = priority;

    // If the view is already drawing, the begin event has already passed, so it is replayed here
    // to create the renderer.
    mapView.addRendererListener(renderListener);
    if (mapView.isDrawLayers()) {
      renderListener.onBeginDraw(mapView);
    }
  }

  /**
   * <p/>标绘管理者构造函数，使用DRAW标绘优先级
   *
   * @param mapView
   * @param surfaceProvider
   * @param mapControllerProvider
   */
  public DrawManager(MapView mapView, ObjectProvider<Surface> surfaceProvider,
                     ObjectProvider<MapController> mapControllerProvider) {
    this(mapView, surfaceProvider, mapControllerProvider, MapRenderer.Priority.DRAW);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Nothing is saved when drawing has not started, so a restore then leaves the fields
    // untouched.
    if (geometry != null) {
      outState.putSerializable(KEY_BUNDLE_GEOMETRY, geometry);
      outState.putSerializable(KEY_BUNDLE_SPATIAL_REFERENCE, spatialReference);
      outState.putBoolean(KEY_BUNDLE_IS_CREATE_MODE, isCreateMode);
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restoring only sets the fields; editing resumes at the next onBeginDraw.
    if(savedInstanceState.containsKey(KEY_BUNDLE_GEOMETRY)) {
      geometry = (Geometry) savedInstanceState.getSerializable(KEY_BUNDLE_GEOMETRY);
      spatialReference = (SpatialReference) savedInstanceState.getSerializable(
          KEY_BUNDLE_SPATIAL_REFERENCE);
      isCreateMode = savedInstanceState.getBoolean(KEY_BUNDLE_IS_CREATE_MODE);
    }
  }

  /**
   * 添加标绘监听者
   *
   * @param listener
   */
  public void addDrawListener(DrawListener listener) {
    observable.registerObserver(listener);
  }

  /**
   * 移除标绘监听者
   *
   * @param listener
   */
  public void removeDrawListener(DrawListener listener) {
    observable.unregisterObserver(listener);
  }

  /**
   * 开始一个新的部分
   */
  public void beginPart() {
    if(isStarted() && geometryEditRenderer != null) {
      geometryEditRenderer.beginPart();
    }
  }

  /**
   * 查询标绘是否开始
   *
   * @return
   */
  public boolean isStarted() {
    return geometry != null;
  }

  /**
   * 开始标绘图形
   *
   * @param geometryType       标绘图形
   * @param spatialReference   空间参考
   */
  public void start(Geometry.Type geometryType, SpatialReference spatialReference) {
    // Starts from an empty geometry of the given type in state 0.
    start(new Geometry(geometryType, spatialReference), 0);
  }

  /**
   * 开始标绘图形
   *
   * @param geometry  几何图形
   * @param state     状态
   */
  public void start(Geometry geometry, int state) {
    start(geometry, state, new Pulsar());
  }

  /**
   * 开始标绘图形
   *
   * @param geometryType       标绘图形
   * @param spatialReference   空间参考
   * @param pulsar
   */
  public void start(Geometry.Type geometryType, SpatialReference spatialReference, Pulsar pulsar) {
    start(new Geometry(geometryType, spatialReference), 0, pulsar);
  }

  /**
   * 开始标绘图形
   *
   * @param geometry  几何图形
   * @param state     状态
   * @param pulsar    脉冲
   */
  public void start(Geometry geometry, int state, Pulsar pulsar) {
    // Stopping first means listeners receive a stop for the previous geometry before the new
    // start.
    if (isStarted()) {
      stop();
    }

    // The geometry is stored even without a renderer, so isStarted turns true and onBeginDraw can
    // resume it later.
    this.geometry = geometry;
    this.spatialReference = geometry.getSpatialReference();

    if (geometryEditRenderer != null) {
      geometryEditRenderer.setPulsarColor(pulsar.getColor());
      geometryEditRenderer.setPulsarRadius(pulsar.getMinRadius(), pulsar.getMaxRadius());
      //开始标绘
      geometryEditRenderer.startEdit(geometry, state);
      // Listeners hear about a start only when a renderer exists to edit the geometry.
      observable.notifyStartDraw();
    }
  }

  /**
   * 结束图形标绘
   */
  public void stop() {
    if (!isStarted()) {
      return;
    }

    if(geometryEditRenderer != null) {
      // The renderer's current geometry replaces the field and is projected to the starting
      // spatial reference before listeners get it; without a renderer no stop is reported.
      geometry = geometryEditRenderer.getGeometry();

      geometryEditRenderer.stopEdit();

      if (geometry != null) {
        geometry.project(spatialReference);
      }

      observable.notifyStopDraw(geometry);
    }

    geometry = null;
    spatialReference = null;
    isCreateMode = false;
  }

  /**
   * 重新开始标绘
   *
   * @param geometry
   */
  public void restartGeometry(Geometry geometry) {
    if(geometry == null) {
      // With a null argument this reads the renderer's raw and current geometries, so it needs a
      // renderer; the new empty geometry keeps the raw type and the current spatial reference.
      Geometry.Type geometryType = getRawGeometry().getType();
      this.geometry = new Geometry(geometryType, getGeometry().getSpatialReference());
    } else {
      this.geometry = geometry;
    }

    if(geometryEditRenderer != null) {
      geometryEditRenderer.stopEdit();
      // Editing restarts in state 0, but listeners are notified of a start even when no renderer
      // exists.
      geometryEditRenderer.startEdit(this.geometry, 0);
    }
    observable.notifyStartDraw();
  }

  /**
   * 重置图形类型
   *
   * @param type
   */
  public void resetGeometryType(Geometry.Type type) {
    if(geometryEditRenderer != null) {
      geometryEditRenderer.resetGeometryType(type);
    }
  }

  /**
   * 设置符号
   *
   * @param symbol
   */
  public void setSymbol(Symbol symbol) {
    if(geometryEditRenderer != null) {
      geometryEditRenderer.setSymbol(symbol);
    }
  }

  /**
   * 设置符号
   *
   * @param symbol
   * @param ghostSymbol
   */
  public void setSymbol(Symbol symbol, Symbol ghostSymbol) {
    if(geometryEditRenderer != null) {
      geometryEditRenderer.setSymbol(symbol, ghostSymbol);
    }
  }

  /**
   * 刷新
   */
  public void invalidate() {
    if(isStarted() && geometryEditRenderer != null) {
      // Restarts editing on the renderer's current geometry and then reports the field's geometry
      // as changed.
      geometryEditRenderer.startEdit(getGeometry(), !isCreateMode ? 1 : 0);
      observable.notifyGeometryChanged(geometry);
    }
  }

  /**
   * 获取图形
   *
   * @return
   */
  public Geometry getGeometry() {
    // Returns the renderer's geometry, not the field, so it is null whenever no renderer exists,
    // even if drawing has started.
    if (geometryEditRenderer == null) {
      return null;
    } else {
      return geometryEditRenderer.getGeometry();
    }
  }

  /**
   * 获取原始图形
   *
   * @return
   */
  public Geometry getRawGeometry() {
    if (geometryEditRenderer == null) {
      return null;
    } else {
      return geometryEditRenderer.getRawGeometry();
    }
  }
}
