/*
 * A map display widget built on RelativeLayout that places a rendering surface between two
 * one-pixel edge views, keeps a set of map layers ordered by integer priority, and draws them once
 * the surface exists. Layers can be added at any time, but they are only loaded after
 * DrawController hears that the surface was created. The first layer that finishes loading becomes
 * the main layer, and beginDraw builds the MapController and RenderController from it. Each later
 * layer is checked on a worker thread, and the resulting main-layer or full-extent change is
 * posted back to the view's Handler. Lazily created managers share the current surface and
 * controller through two providers, and most drawing calls require isDrawLayers() to be true.
 * Layers, manager state, touch flags, extent and camera are written to a Bundle and read back into
 * fields, which beginDraw uses the next time drawing starts.
 */
package com.zenvozo.carrymap.sdk.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.RenderController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager;
import com.zenvozo.carrymap.sdk.map.manager.callout.info.InfoCallout;
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.map.manager.paint.PaintManager;
import com.zenvozo.carrymap.sdk.map.manager.tile.TileServiceManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.map.touch.ClickGestureHandler;
import com.zenvozo.carrymap.sdk.map.touch.GestureHandler;
import com.zenvozo.carrymap.sdk.map.touch.TouchRecognizer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.listener.ClickListener;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;
import com.zenvozo.carrymap.sdk.view.map.observable.LayerObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.RenderObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.StateObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.TransformationObservable;
import com.zenvozo.carrymap.sdk.view.surface.SurfaceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * 地图显示控件。
 *
 * <p><b>用法示例</b><br><br>
 *
 * <pre>
 * &lt;com.zenvozo.carrymap.sdk.view.map.MapView
 *      xmlns:carrymap="http://schemas.android.com/apk/res-auto"
 *      android:id="@+id/mapView"
 *      android:layout_width="match_parent"
 *      android:layout_height="match_parent"
 *      carrymap:isEnableTouches="true"
 *      carrymap:isEnableMoveTouches="true"
 *      carrymap:isEnableZoomGestures="true"
 *      carrymap:isEnablePanOff="true"
 *      carrymap:isInterpolateTouches="false"
 *      carrymap:isCheckFullExtent="false"
 * /&gt;
 * </pre>
 * </p>
 *
 */
public class MapView extends RelativeLayout {

    /**
     * 系统默认作为callout图层显示的图层所在的图层位置
     */
    public final static int CALLOUT_VIEW_INDEX = 3;

    /**
     * Every Bundle key below is prefixed with the class's full name, so the view's entries stay
     * separate from any other keys in the same Bundle.
     */
    private final static String TAG = MapView.class.getName();

    /**
     * Bundle中存储保存数据的KEY
     */
    private static final String KEY_BUNDLE_INSTANCE_STATE = TAG + ".key_bundle_instance_state";

    /**
     * Bundle中存储图层集合的KEY
     */
    private static final String KEY_BUNDLE_MAP_LAYERS = TAG + ".key_bundle_layer_list";
    /**
     * 保存Callout管理器状态的Bundle KEY
     */
    private static final String KEY_BUNDLE_CALLOUT_MANAGER_STATE = TAG + ".key_bundle_callout_manager_state";
    /**
     * 保存定位管理器状态的Bundle KEY
     */
    private static final String KEY_BUNDLE_LOCATION_MANAGER_STATE = TAG + ".key_bundle_location_manager_state";
    /**
     * 保存绘制管理器状态的Bundle KEY
     */
    private static final String KEY_BUNDLE_DRAW_MANAGER_STATE = TAG + ".key_bundle_draw_manager_state";
    /**
     * 保存图形管理器状态的Bundle KEY
     */
    private static final String KEY_BUNDLE_GRAPHICS_MANAGER_STATE = TAG + ".key_bundle_graphics_manager_state";
    /**
     * 保存轨迹管理器状态的Bundle KEY
     */
    private static final String KEY_BUNDLE_TRACK_MANAGER_STATE = TAG + ".key_bundle_track_manager_state";

    /**
     * Holds the measure manager's nested Bundle. It is only written when getMeasureManager has
     * created the manager.
     */
    private static final String KEY_BUNDLE_MEASURE_MANAGER_STATE = TAG + ".key_bundle_measure_manager_state";

    /**
     * 保存是否允许点击操作状态的KEY
     */
    private static final String KEY_BUNDLE_IS_ENABLE_TOUCHES = TAG + ".key_bundle_is_enable_touches";
    /**
     * 保存是否允许移动操作状态的KEY
     */
    private static final String KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES = TAG + ".key_bundle_is_enable_move_touches";
    /**
     * 保存是否允许地图缩放操作状态的KEY
     */
    private static final String KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES = TAG + ".key_bundle_is_enable_zoom_gestures";
    /**
     * 保存是否允许屏幕脱离中心点状态的KEY
     */
    private static final String KEY_BUNDLE_IS_ENABLE_PAN_OFF = TAG + ".key_bundle_is_enable_pan_off";
    /**
     * 保存地图显示范围的KEY
     */
    private static final String KEY_BUNDLE_FULL_EXTENT = TAG + ".key_bundle_full_extent";
    /**
     * 保存地图显示相机位置的KEY
     */
    private static final String KEY_BUNDLE_MAP_CAMERA = TAG + ".key_bundle_map_camera";

    /**
     * 画笔管理器
     */
    private PaintManager paintManager;
    /**
     * Callout管理器
     */
    private CalloutManager calloutManager;
    /**
     * Callout的样式资源
     */
    private int calloutStyleResId;
    /**
     * 定位管理器
     */
    private LocationManager locationManager;
    /**
     * 绘制管理器
     */
    private DrawManager drawManager;
    /**
     * 轨迹管理器
     */
    private TrackManager trackManager;

    /**
     * Created on first call to getMeasureManager. Like the other managers, it reads the surface
     * and controller through the providers rather than holding them.
     */
    private MeasureManager measureManager;
    /**
     * 图形管理器
     */
    private GraphicsManager graphicsManager;
    /**
     * 瓦片服务管理器
     */
    private TileServiceManager tileServiceManager;
    /**
     * 保存地图图层集合的HashSet
     */
    private final HashSet<MapLayer> layers = new HashSet<>();
    /**
     * 是否允许点击，即是否允许触摸事件
     */
    private boolean isEnableTouches;
    /**
     * 是否允许移动
     */
    private boolean isEnableMoveTouches;
    /**
     * 是否允许屏幕脱离中心点
     */
    private boolean isEnablePanOff;
    /**
     * 是否允许缩放
     */
    private boolean isEnableZoomGestures;
    /**
     * 是否对触摸事件进行插值
     */
    private boolean isInterpolateTouches;
    /**
     * 是否检查范围
     */
    private boolean isCheckFullExtent;

    /**
     * 是否允许旋转
     */
    private boolean isAllowRotation;
    /**
     * 定位事件监听器
     */
    private LocationManager.Listener locationListener;

    /**
     * 图层观察者
     */
    private final LayerObservable layerObservable = new LayerObservable();
    /**
     * 渲染观察者
     */
    private final RenderObservable renderObservable = new RenderObservable();
    /**
     * 地图状态观察者
     */
    private final StateObservable stateObservable = new StateObservable();
    /**
     * 地图变换观察者
     */
    private final TransformationObservable transformationObservable = new TransformationObservable();
    /**
     * 点击监听器
     */
    private ClickListener clickListener;
    /**
     * 手势处理器集合
     */
    private final TreeSet<GestureHandler> gestureHandlers = new TreeSet<>(Collections.reverseOrder());
    /**
     * 渲染控制器
     */
    private RenderController renderController;
    /**
     * 地图控制器
     */
    private MapController mapController;
    /**
     * 地图显示范围
     */
    private Envelope fullExtent;
    /**
     * 优先参考系统
     */
    private SpatialReference prioritySpatialReference;
    /**
     * 优先显示范围
     */
    private Envelope priorityFullExtent;
    /**
     * 地图显示相机位置
     */
    private MapCamera mapCamera;

    /**
     * Set in onSurfaceCreated and cleared in onSurfaceDestroyed. While it is null, addLayer and
     * removeLayer only update the set and do not touch the renderer.
     */
    private Surface surface;
    /**
     * Created once in init. It receives surface callbacks from SurfaceView and load callbacks from
     * every layer passed to its addLayer.
     */
    private DrawController drawController;
    /**
     * Last geodesic scale reported by onExtentChanged. A scale notification fires only when a new
     * value differs from it, and endDraw resets it to 0.
     */
    private double previousScale;
    /**
     * Last rotation seen. It is primed by setInitialPosition and compared exactly in
     * onExtentChanged.
     */
    private double previousRotation;
    /**
     * Last user scale seen. setInitialPosition does not prime it, so after beginDraw the first
     * extent change reports a real-scale change unless the user scale is exactly 0.
     */
    private double previousUserScale;

    /**
     * 地图视图构造器
     * @param context 上下文
     */
    public MapView(Context context) {
        super(context);
        // When built from code there is no AttributeSet, so setAttributes leaves every flag at
        // Java's false, touches included. Call setEnableTouches(true) to accept gestures.
        init(context, null, 0, 0);
    }

    /**
     * 地图视图构造器
     * @param context 上下文
     * @param attrs 属性集合对象
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With XML attributes, init reads the MapView styleable values. init does not use the
        // style arguments itself.
        init(context, attrs, 0, 0);
    }

    /**
     * 地图视图构造器
     * @param context 上下文
     * @param attrs 属性集合对象
     * @param defStyleAttr 定义样式属性
     */
    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init only passes context and attrs on to setAttributes, so the two style integers given
        // here have no effect on the flags.
        init(context, attrs, 0, defStyleAttr);
    }

    /**
     * Four-argument form that mirrors the matching RelativeLayout constructor.
     */
    public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 地图视图初始化
     * @param context 上下文
     * @param attrs 属性集合对象
     * @param defStyleAttr 定义样式属性
     * @param defStyleRes 样式资源
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // In the layout editor only a background drawable is set. No surface or controllers are
        // made, so isDrawLayers stays false.
        if (isInEditMode()) {
            // 在Android Studio编辑模式中，背景图片
            setBackgroundResource(R.drawable.img_bg_map);
        } else {
            SDK.getContext();
            // 检测上下文必须为Android活动（Activity）

            if (!(context instanceof Activity)) {
                // A non-Activity context, such as the application context, is rejected before any
                // child views or controllers are built.
                throw new IllegalArgumentException("MapView can only be created from a context activity.");
            }

            // Flags must be read before the surface exists, because beginDraw copies
            // isInterpolateTouches, isCheckFullExtent and isAllowRotation into the new
            // MapController.
            setAttributes(context, attrs);
            // This single instance serves for the view's whole life. It is reused across surface
            // re-creation and is the load listener that onSurfaceDestroyed detaches.
            drawController = new DrawController();
            // The TreeSet uses reversed natural order, so handlers that compare greater are asked
            // first in onTouchEvent. Two handlers that compare equal cannot both be kept.
            gestureHandlers.add(new ClickGestureHandler(this));
            // 地图背景色
            setBackgroundColor(Color.YELLOW);
            /* 视图层次：
                1.[下方视图：上边界]
                2.Surface
                3.上方视图：下边界
             */
            SurfaceView surfaceView = new SurfaceView(getContext());
            // Surface creation, destruction and each frame are delivered to DrawController, which
            // is how layers start and stop drawing.
            surfaceView.setFactoryListener(drawController);

            // Children are stacked in the order added: top edge view, then surface, then bottom
            // edge view. Views added later draw above earlier ones.
            addView(boundView(RelativeLayout.ALIGN_PARENT_TOP));
            addView(surfaceView);
            addView(boundView(RelativeLayout.ALIGN_PARENT_BOTTOM));
        }
    }

    /**
     * 设置属性
     * @param context 上下文
     * @param attrs 属性集合对象
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Both the default style attribute and the default style resource are 0 here, so only
            // attrs and the theme supply values.
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.MapView, 0, 0);

            try {
                // A value of 0 means no callout style was given. The value is handed to
                // CalloutManager when getCalloutManager first builds it.
                calloutStyleResId = ta.getResourceId(R.styleable.MapView_calloutStyle, 0);

                // XML defaults are true for every flag here except isCheckFullExtent, which
                // defaults to false.
                isEnableTouches = ta.getBoolean(R.styleable.MapView_isEnableTouches, true);
                isEnableMoveTouches = ta.getBoolean(R.styleable.MapView_isEnableMoveTouches, true);
                isEnableZoomGestures = ta.getBoolean(R.styleable.MapView_isEnableZoomGestures, true);
                isEnablePanOff = ta.getBoolean(R.styleable.MapView_isEnablePanOff, true);
                isInterpolateTouches = ta.getBoolean(R.styleable.MapView_isInterpolateTouches, true);
                isCheckFullExtent = ta.getBoolean(R.styleable.MapView_isCheckFullExtent, false);
                isAllowRotation = ta.getBoolean(R.styleable.MapView_isAllowRotation, true);

            } finally {
                // Recycling in finally returns the TypedArray to the framework even if one of the
                // reads throws.
                ta.recycle();
            }
        }
    }

    /**
     * 获得一个新绑定视图
     * @param position 位置
     * @return 视图
     */
    private View boundView(int position) {
        // Each edge view spans the full width, is one pixel high, and is pinned by the given rule,
        // such as ALIGN_PARENT_TOP.
        View view = new View(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(position);
        view.setLayoutParams(lp);
        view.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    /**
     * 获取地图控制器
     * @return 地图控制器
     */
    public MapController getMapController() {
        // Null until the first loaded layer reaches beginDraw, and null again after endDraw, so
        // callers must check the result.
        return mapController;
    }

    /**
     * 获取允许点击，即是否允许触摸事件
     * @return 是否允许点击
     */
    public boolean isEnableTouches() {
        return isEnableTouches;
    }

    /**
     * 设置是否允许点击，即是否允许触摸事件
     * @param isEnableTouches 是否允许点击
     */
    public void setEnableTouches(boolean isEnableTouches) {
        // Read on every touch event. No controller needs updating.
        this.isEnableTouches = isEnableTouches;
    }

    /**
     * 获取是否允许移动，即触摸事件
     * @return 是否允许移动
     */
    public boolean isEnableMoveTouches() {
        return isEnableMoveTouches;
    }

    /**
     * 获取是否允许屏幕脱离中心点
     * @return 是否允许屏幕脱离中心点
     */
    public boolean isEnablePanOff() {
        return isEnablePanOff;
    }

    /**
     * 设置是否允许屏幕脱离中心点
     * @param isEnablePanOff 是否允许屏幕脱离中心点
     */
    public void setEnablePanOff(boolean isEnablePanOff) {
        // Also pushed to the location manager if one exists. Otherwise getLocationManager copies
        // this field when it creates one.
        this.isEnablePanOff = isEnablePanOff;
        if (locationManager != null) {
            locationManager.setEnablePanOff(isEnablePanOff);
        }
    }

    /**
     * 设置是否允许移动，即否允许触摸事件
     * @param isEnableMoveTouches 是否允许移动
     */
    public void setEnableMoveTouches(boolean isEnableMoveTouches) {
        // Only consulted for single-pointer ACTION_MOVE events, so multi-finger moves still reach
        // the handlers.
        this.isEnableMoveTouches = isEnableMoveTouches;
    }

    /**
     * 获得是否允许缩放，即否允许触摸事件
     * @return 是否允许缩放
     */
    public boolean isEnableZoomGestures() {
        return isEnableZoomGestures;
    }

    /**
     * 设置是否允许缩放，即否允许触摸事件
     * @param isEnableZoomGestures 是否允许缩放
     */
    public void setEnableZoomGestures(boolean isEnableZoomGestures) {
        // Only stored here and carried through onSaveInstanceState and onRestoreInstanceState.
        this.isEnableZoomGestures = isEnableZoomGestures;
    }

    /**
     * 设置是否检查屏幕范围
     * @param checkFullExtent 是否检查屏幕范围
     */
    public void setCheckFullExtent(boolean checkFullExtent) {
        // Read only by beginDraw, so a change made while drawing reaches the controller only after
        // drawing restarts. It is not saved in the Bundle.
        this.isCheckFullExtent = checkFullExtent;
    }

    /**
     * 获得是否允许旋转
     * @return 是否允许旋转
     */
    public boolean isAllowRotation() {
        return isAllowRotation;
    }

    /**
     * 设置是否允许旋转
     * @param allowRotation 是否允许旋转
     */
    public void setAllowRotation(boolean allowRotation) {
        // Applied to a live controller at once. beginDraw applies it again to any controller it
        // creates later.
        this.isAllowRotation = allowRotation;
        if (mapController != null) {
            mapController.setAllowRotation(allowRotation);
        }
    }

    /**
     * 添加一个指定手势控制器
     * @param handler 手势控制器
     */
    public void addGestureHandler(GestureHandler handler) {
        // Kept in the set so that beginDraw can register it with each new TouchRecognizer. If
        // drawing is already under way, it is also added to the current recognizer.
        gestureHandlers.add(handler);
        if (isDrawLayers()) {
            if (mapController != null) {
                mapController.getTouchRecognizer().addHandler(handler);
            }
        }
    }

    /**
     * 判定是否有图层在地图上进行绘制
     * @return 是否有图层在地图上进行绘制
     */
    public boolean isDrawLayers() {
        // True from the point beginDraw builds the RenderController until endDraw clears it. Most
        // public drawing calls throw or do nothing while this is false.
        return renderController != null;
    }

    /**
     * 删除一个指定手势控制器
     * @param handler 手势控制器
     */
    public void removeGestureHandler(GestureHandler handler) {
        // Removed from the set and, while drawing, from the current recognizer.
        gestureHandlers.remove(handler);
        if (isDrawLayers()) {
            mapController.getTouchRecognizer().removeHandler(handler);
        }
    }

    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Refused with UnsupportedOperationException. Inflating a layout that sets android:onClick
        // on this view calls this method and so throws.
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Long-click listeners are refused the same way. Gestures go through addGestureHandler or
        // setClickListener.
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // A touch listener would bypass onTouchEvent's routing, so it is refused too.
        throw new UnsupportedOperationException();
    }

    /**
     * Touches go to the map only while touches are enabled and a layer is drawing. Otherwise
     * RelativeLayout's default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnableTouches && isDrawLayers()) {
            final int action = event.getAction();
            // 无法移动
            if (!isEnableMoveTouches && (action == MotionEvent.ACTION_MOVE) && (event.getPointerCount() == 1)) {
                // A single-finger drag with moving disabled is left to the superclass. A
                // two-finger ACTION_MOVE has pointer count 2 and still passes through.
                return super.onTouchEvent(event);
            }

            // Each handler is asked in TreeSet order. The first to return true consumes the event,
            // and the TouchRecognizer then never sees it.
            for (GestureHandler gestureHandler : gestureHandlers) {
                if (gestureHandler.onTouch(this, event)) {
                    return true;
                }
            }

            // The recognizer is the fallback when no handler claims the event. It gives false when
            // the controller is absent.
            return mapController != null && mapController.getTouchRecognizer().onTouch(this, event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap
        // it. The whole state is returned as a Bundle rather than a SavedState subclass.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BUNDLE_INSTANCE_STATE, super.onSaveInstanceState());
        // 存储图层集合
        bundle.putSerializable(KEY_BUNDLE_MAP_LAYERS, layers);
        // 存储Callout信息
        saveInstanceState(bundle, KEY_BUNDLE_CALLOUT_MANAGER_STATE, calloutManager);
        // 存储定位位置信息
        saveInstanceState(bundle, KEY_BUNDLE_LOCATION_MANAGER_STATE, locationManager);
        // 存储绘制信息
        saveInstanceState(bundle, KEY_BUNDLE_DRAW_MANAGER_STATE, drawManager);
        // 存储图形信息
        saveInstanceState(bundle, KEY_BUNDLE_GRAPHICS_MANAGER_STATE, graphicsManager);
        // 存储轨迹信息
        saveInstanceState(bundle, KEY_BUNDLE_TRACK_MANAGER_STATE, trackManager);

        // Each manager is saved only if it was created, and restore checks containsKey. A manager
        // that never existed is therefore not created by a restore.
        saveInstanceState(bundle, KEY_BUNDLE_MEASURE_MANAGER_STATE, measureManager);

        // Only these four flags are saved. isInterpolateTouches, isCheckFullExtent and
        // isAllowRotation come from XML attributes again after recreation.
        bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_TOUCHES, isEnableTouches);
        bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES, isEnableMoveTouches);
        bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES, isEnableZoomGestures);
        bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_PAN_OFF, isEnablePanOff);
        // While drawing, the live state is copied into fullExtent and mapCamera so they persist.
        // When not drawing, whatever those fields already hold is written instead.
        if (isDrawLayers() && mapController != null) {
            MapState state = getMapState();
            if (state != null) {

                fullExtent = state.getFullExtent();
                mapCamera = new MapCamera(state);
            }
        }
        // fullExtent may be null, for example after the last layer was removed. Restore then reads
        // null back and beginDraw falls back to the first layer's extent.
        bundle.putSerializable(KEY_BUNDLE_FULL_EXTENT, fullExtent);
        if (mapCamera != null)
            bundle.putSerializable(KEY_BUNDLE_MAP_CAMERA, mapCamera);

        // The Bundle returned here is cast straight back in onRestoreInstanceState.
        return bundle;
    }

    /**
     * 保存管理器状态到Bundle
     * @param bundle Bundle
     * @param key 键值
     * @param manager 地图管理器
     */
    private void saveInstanceState(Bundle bundle, String key, MapManager manager) {
        // A null manager is skipped, so no key is written. The manager fills its own child Bundle.
        if (manager != null) {
            Bundle bm = new Bundle();
            manager.onSaveInstanceState(bm);
            bundle.putBundle(key, bm);
        }
    }

    /**
     * 获得地图状态
     * @return 地图状态
     */
    public MapState getMapState() {
        // Throws when nothing is drawing. It returns null only when the controller field is empty,
        // which callers such as identify treat as no state.
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        if (mapController == null) {
            return null;
        }
        return mapController.getMapState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on onSaveInstanceState having returned a Bundle.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_BUNDLE_INSTANCE_STATE));
        // Restored layers merge into the current set but are not loaded here. onSurfaceCreated
        // later loads every layer in the set.
        layers.addAll((Collection<? extends MapLayer>) bundle.getSerializable(KEY_BUNDLE_MAP_LAYERS));

        // 恢复Callout信息
        if (bundle.containsKey(KEY_BUNDLE_CALLOUT_MANAGER_STATE)) {
            // getCalloutManager creates the manager if needed, so a saved callout state always
            // produces a manager on restore.
            getCalloutManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_CALLOUT_MANAGER_STATE));
        }
        // 恢复定位信息
        if (bundle.containsKey(KEY_BUNDLE_LOCATION_MANAGER_STATE)) {
            getLocationManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_LOCATION_MANAGER_STATE));
        }
        // 恢复绘制信息
        if (bundle.containsKey(KEY_BUNDLE_DRAW_MANAGER_STATE)) {
            getDrawManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_DRAW_MANAGER_STATE));
        }
        // 恢复图形信息
        if (bundle.containsKey(KEY_BUNDLE_GRAPHICS_MANAGER_STATE)) {
            getGraphicsManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE));
        }
        // 恢复轨迹信息
        if (bundle.containsKey(KEY_BUNDLE_TRACK_MANAGER_STATE)) {
            getTrackManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_TRACK_MANAGER_STATE));
        }

        if (bundle.containsKey(KEY_BUNDLE_MEASURE_MANAGER_STATE)) {
            getMeasureManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_MEASURE_MANAGER_STATE));
        }

        // A missing key reads as false through getBoolean.
        isEnableTouches = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_TOUCHES);
        isEnableMoveTouches = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES);
        isEnableZoomGestures = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES);
        isEnablePanOff = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_PAN_OFF);
        // Both fields are only consumed when drawing starts. beginDraw prefers this fullExtent
        // over the layer's own, and setInitialPosition applies this camera instead of the layer's
        // initial extent.
        fullExtent = (Envelope) bundle.getSerializable(KEY_BUNDLE_FULL_EXTENT);
        mapCamera = (MapCamera) bundle.getSerializable(KEY_BUNDLE_MAP_CAMERA);
    }

    /**
     * 获取Callout管理器
     * @return Callout管理器
     */
    public CalloutManager getCalloutManager() {
        // Built on first use with the XML callout style and InfoCallout as the callout class.
        if (calloutManager == null) {
            calloutManager = new CalloutManager(this, InfoCallout.class, calloutStyleResId);
        }
        return calloutManager;
    }

    /**
     * 获得地图定位信息管理器
     * @return 定位信息管理器
     */
    public LocationManager getLocationManager() {
        // The providers let the manager read whatever surface and controller exist at call time.
        // setMapController hands over the current controller, which may be null, and beginDraw
        // passes it the new one later.
        if (locationManager == null) {
            locationManager = new LocationManager(this, surfaceProvider, mapControllerProvider);
            locationManager.setMapController(mapController);
            locationManager.setEnablePanOff(isEnablePanOff);

            // Kept in a field so onSurfaceCreated and onSurfaceDestroyed can add and remove it
            // again.
            locationListener = new LocationManager.Listener() {

                @Override
                public void onRendererCreated(LocationRenderer locationRenderer) {
                    // Connects a newly created location renderer to track recording if a track
                    // manager already exists. getTrackManager covers the opposite creation order.
                    if (trackManager != null) locationRenderer.getPositionMover().addListener(trackManager.getLocationListener());
                }

                @Override
                public void onOutsideLocation() {

                }

                @Override
                public void onChangePanMode(LocationManager.PanMode oldPanMode, LocationManager.PanMode newPanMode) {
                    // Tracking mode is on for every pan mode except NOTHING. Before drawing starts
                    // there is no render controller to tell.
                    if (renderController != null)
                        renderController.setTrackingMode(newPanMode != LocationManager.PanMode.NOTHING);
                }
            };
            // Registered once here. The surface callbacks re-register it afterwards.
            locationManager.addListener(locationListener);
        }
        return locationManager;
    }

    /**
     * 获取绘制管理器
     * @return 绘制管理器
     */
    public DrawManager getDrawManager() {
        if (drawManager == null) {
            // Lazily created. Like the others, it reaches the surface and controller only through
            // the providers.
            drawManager = new DrawManager(this, surfaceProvider, mapControllerProvider);
        }
        return drawManager;
    }

    /**
     * 获取画笔管理器
     * @return 画笔管理器
     */
    public PaintManager getPaintManager() {
        if (paintManager == null) {
            // Same lazy pattern. It is not saved with instance state, unlike most other managers.
            paintManager = new PaintManager(this, surfaceProvider, mapControllerProvider);
        }
        return paintManager;
    }

    /**
     * 获取图形管理器
     * @return 图形管理器
     */
    public GraphicsManager getGraphicsManager() {
        if (graphicsManager == null) {
            // Built on demand. Its state goes under KEY_BUNDLE_GRAPHICS_MANAGER_STATE when it
            // exists.
            graphicsManager = new GraphicsManager(this, surfaceProvider, mapControllerProvider);
        }
        return graphicsManager;
    }

    /**
     * 获取轨迹管理器
     * @return 轨迹管理器
     */
    public TrackManager getTrackManager() {
        if (trackManager == null) {
            // Created with the shared providers before being wired to location updates below.
            trackManager = new TrackManager(this, surfaceProvider, mapControllerProvider);
            // A location renderer made before the track manager passes it its fixes as well.
            if (locationManager != null && locationManager.getLocationRenderer() != null) {
                locationManager.getLocationRenderer().getPositionMover().addListener(trackManager.getLocationListener());
            }
        }
        return trackManager;
    }

    public MeasureManager getMeasureManager() {
        if (measureManager == null) {
            // Built on demand. Its state is saved under KEY_BUNDLE_MEASURE_MANAGER_STATE.
            measureManager = new MeasureManager(this, surfaceProvider, mapControllerProvider);
        }
        return measureManager;
    }

    /**
     * 获取点击监听器
     * @return 点击监听器
     */
    public ClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 设置点击监听器
     * @param clickListener 点击监听器
     */
    public void setClickListener(ClickListener clickListener) {
        // Only stored here. Touch routing above goes through gesture handlers, which can read it
        // with getClickListener.
        this.clickListener = clickListener;
    }

    /**
     * 添加图层监听器
     * @param listener 图层监听器
     */
    public void addLayerListener(LayerListener listener) {
        // The observables below hold listeners, and this view passes itself as the sender of each
        // notification.
        layerObservable.registerObserver(listener);
    }

    /**
     * 删除图层监听器
     * @param listener 图层监听器
     */
    public void removeLayerListener(LayerListener listener) {
        layerObservable.unregisterObserver(listener);
    }

    /**
     * 添加渲染监听器
     * @param listener 渲染监听器
     */
    public void addRendererListener(RenderListener listener) {
        renderObservable.registerObserver(listener);
    }

    /**
     * 删除渲染监听器
     * @param listener 渲染监听器
     */
    public void removeRendererListener(RenderListener listener) {
        renderObservable.unregisterObserver(listener);
    }

    /**
     * 添加地图状态监听器
     * @param listener 地图状态监听器
     */
    public void addStateListener(StateListener listener) {
        stateObservable.registerObserver(listener);
    }

    /**
     * 删除地图状态监听器
     * @param listener 地图状态监听器
     */
    public void removeStateListener(StateListener listener) {
        stateObservable.unregisterObserver(listener);
    }

    /**
     * 添加地图变化监听器
     * @param listener 地图变化监听器
     */
    public void addTransformationListener(TransformationListener listener) {
        transformationObservable.registerObserver(listener);
    }

    /**
     * 删除地图变化监听器
     * @param listener 地图变化监听器
     */
    public void removeTransformationListener(TransformationListener listener) {
        transformationObservable.unregisterObserver(listener);
    }

    /**
     * 添加瓦片服务
     * @param service 瓦片服务
     */
    public void addTileService(TileService service) {
        // The tile manager is created with the first service. Removing a service before any add
        // returns without creating one.
        if (tileServiceManager == null) {
            tileServiceManager = new TileServiceManager(this, surfaceProvider, mapControllerProvider);
        }
        tileServiceManager.addService(service);
    }

    /**
     * 删除瓦片服务
     * @param service 瓦片服务
     */
    public void removeTileService(TileService service) {
        if (tileServiceManager == null) {
            return;
        }
        tileServiceManager.removeService(service);
    }

    /**
     * 提供当前的地图控制器
     */
    private final ObjectProvider<MapController> mapControllerProvider = new ObjectProvider<MapController>() {
        // Returns the field's value at call time, so a manager created before drawing sees the
        // controller after beginDraw and null after endDraw.
        @Override
        public MapController get() {
            return mapController;
        }
    };

    /**
     * 提供当前的绘制画面
     */
    private final ObjectProvider<Surface> surfaceProvider = new ObjectProvider<Surface>() {
        @Override
        public Surface get() {
            // Same late lookup for the surface, which is null while the SurfaceView has no
            // surface.
            return surface;
        }
    };

    /**
     * 设置地图相机位置
     * @param mapCamera 地图相机位置
     * @param cancelLocation 是否取消地图定位
     */
    public void setMapCamera(MapCamera mapCamera, boolean cancelLocation) {
        // Before drawing, the camera is only stored. setInitialPosition applies it instead of the
        // first layer's initial extent.
        if (!isDrawLayers()) {
            this.mapCamera = mapCamera;
        } else {
            if (locationManager != null) {
                // NAVIGATION mode is left untouched. Any other mode is set to NOTHING, which turns
                // tracking off through the listener in getLocationManager.
                if (!locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
                    locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                    ILocationProvider lp = locationManager.getLocationProvider();
                    // The provider's action is cancelled only when the caller asks. reinitMap
                    // passes false to keep location running.
                    if (lp != null && cancelLocation) {
                        lp.cancelAction();
                    }
                }
            }
            if (mapController != null) {
                // Applied only when a controller exists. A camera passed while the controller is
                // null and drawing is active is dropped.
                mapCamera.transform(mapController);
            }
        }
    }

    /**
     * 插入一个指定的图层
     * @param layer 图层
     */
    public void insertLayer(MapLayer layer) {
        // Makes room at the requested priority by raising every layer at or above it by one, then
        // adds the layer. For example, with layers at 1, 2 and 3, inserting at 2 turns them into
        // 1, 3 and 4, and the new layer takes 2.
        synchronized (layers) {
            int priority = layer.getPriority();
            for (MapLayer l : getLayers(LayerPriorityOrder.DESC)) {
                if (l.getPriority() >= priority) {
                    l.setPriority(l.getPriority() + 1);
                }
            }
            addLayer(layer);
        }
    }

    /**
     * 获取图层列表，按照降序排列
     * @see MapView#getLayers(LayerPriorityOrder)
     * @return 图层列表
     */
    public LinkedList<MapLayer> getLayers() {
        // Defaults to highest priority first.
        return getLayers(LayerPriorityOrder.DESC);
    }

    /**
     * 按照指定的顺序获取图层集合
     * @param priority 图层优先顺序
     * @return 指定优先顺序的图层集合
     */
    public LinkedList<MapLayer> getLayers(LayerPriorityOrder priority) {
        // Works on a copy of the set, so callers may change the list freely. Any order other than
        // INC, null included, sorts descending.
        LinkedList<MapLayer> result = new LinkedList<>(layers);
        if (priority == LayerPriorityOrder.INC) {
            Collections.sort(result, new MapLayer.PriorityComparator());
        } else {
            Collections.sort(result, Collections.reverseOrder(new MapLayer.PriorityComparator()));
        }
        return result;
    }

    /**
     * 增加一个指定的图层
     * @param layer 图层
     */
    public void addLayer(MapLayer layer) {
        // HashSet membership decides duplicates, so adding an equal layer again does nothing and
        // sends no notification.
        if (layers.contains(layer)) {
            return;
        }

        // The preferred reference system is set before the layer is loaded.
        if (prioritySpatialReference != null) {
            layer.setPrioritySpatialReference(prioritySpatialReference);
        }

        // The layer is already in the set when the highest priority is read, so the list is never
        // empty. For example, with others at 1 and 4, a new layer at -1 becomes 5. If it is alone,
        // the first entry is itself at -1, which is below 0, so it gets 1.
        layers.add(layer);
        // 判定优先顺序
        if (layer.getPriority() < 0) {
            LinkedList<MapLayer> sortedLayers = getLayers(LayerPriorityOrder.DESC);
            int priority = sortedLayers.getFirst().getPriority();
            layer.setPriority(priority >= 0 ? ++priority : 1);
        }

        // Listeners hear of the addition before the layer is loaded. notifyLoaded follows once
        // loading ends.
        layerObservable.notifyAdded(this, layer);

        // Without a surface the layer only waits in the set. onSurfaceCreated loads it later.
        if (surface != null) {
            drawController.addLayer(layer);
        }
    }

    /**
     * 增加一个指定的图层集合
     * @param layers 图层集合
     */
    public void addLayers(Collection<? extends MapLayer> layers) {
        // Each layer goes through addLayer, so duplicates and negative priorities are handled one
        // at a time.
        for (MapLayer layer : layers) {
            addLayer(layer);
        }
    }

    /**
     * 删除所有已经载入的图层
     * @param dispose 是否销毁图层
     */
    public void removeLayers(boolean dispose) {
        // 遍历副本，removeLayer会修改图层集合
        for (MapLayer layer : new ArrayList<>(layers)) {
            // Removal runs first so the renderer lets go of the layer before it is disposed.
            removeLayer(layer);
            if (dispose) {
                layer.dispose();
            }
        }
    }

    /**
     * 删除一个指定的图层
     * @param layer 图层
     */
    public void removeLayer(MapLayer layer) {
        // Layers not in the set are ignored, and nothing is sent to listeners.
        if (!layers.contains(layer)) {
            return;
        }

        layers.remove(layer);

        // DrawController ends drawing when the renderer holds no layers, or picks a new main layer
        // if this one was the main layer.
        if (surface != null) {
            drawController.removeLayer(layer);
        }

        // Clearing the extent when the last layer leaves makes the next beginDraw take its extent
        // from the next layer rather than a stale value.
        if (layers.isEmpty()) {
            fullExtent = null;
        }

        layerObservable.notifyRemoved(this, layer);
    }

    /**
     * 删除一个指定的图层，并且重新刷新视图
     * @param layer 指定的图层
     * @return 重新刷新后的主图层和是否刷新成功组成的数据对
     */
    public Pair<MapLayer, Boolean> removeLayerWithReinit(MapLayer layer) {
        // Default result: no main layer and no success. It is returned when the layer is absent or
        // no surface exists.
        Pair<MapLayer, Boolean> result = new Pair<>(null, false);
        if (!layers.contains(layer)) {
            return result;
        }

        layers.remove(layer);

        if (surface != null) {
            // Result from a full reinitialisation of the remaining layers. See
            // DrawController.removeLayerWithReinit.
            result = drawController.removeLayerWithReinit(layer);
        }

        if (layers.isEmpty()) {
            fullExtent = null;
        }

        layerObservable.notifyRemoved(this, layer);

        return result;
    }

    /**
     * 以指定尺度进行缩放
     * @param scale 比例尺
     */
    public void zoom(double scale) {
        // Unlike beginZoom, this overload rejects calls made before drawing starts.
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        // 定位管理器
        if (locationManager != null) {
            // 取消定位
            if (!locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
                // Any user zoom ends following the location, except in NAVIGATION mode, where the
                // pan mode and the provider are both left running.
                locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                ILocationProvider lp = locationManager.getLocationProvider();
                if (lp != null) {
                    lp.cancelAction();
                }
            }
        }
        if (mapController != null) {
            mapController.zoom(scale);
        }
    }

    /**
     * 开始按照比例缩放
     * @param scale 缩放比例
     */
    public void beginZoom(double scale) {
        // 定位管理器
        if (locationManager != null) {
            // 取消定位
            if (!locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
                // beginZoom does not check isDrawLayers. Without a controller it only changes the
                // pan mode.
                locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                ILocationProvider lp = locationManager.getLocationProvider();
                if (lp != null) {
                    lp.cancelAction();
                }
            }
        }

        if (mapController != null) {
            mapController.beginZoom(scale);
        }
    }

    /**
     * 结束按照比例进行缩放
     */
    public void endZoom() {

        // Pairs with beginZoom. It does nothing when no controller exists.
        if (mapController != null) {
            mapController.endZoom();
        }
    }

    /**
     * 以屏幕上指定的点为中心进行缩放
     * @param focus 缩放中心的屏幕位置
     * @param scale 缩放比例
     */
    public void zoom(PointF focus, double scale) {
        // Zooms about a screen point instead of the centre. It handles location in the same way as
        // zoom(double).
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        // 定位管理器
        if (locationManager != null) {
            // 取消定位
            if (!locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
                locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                ILocationProvider lp = locationManager.getLocationProvider();
                if (lp != null) {
                    lp.cancelAction();
                }
            }
        }
        if (mapController != null) {
            mapController.zoom(focus, scale);
        }
    }

    /**
     * 按照指定的角度旋转地图
     * @param angle 旋转角度
     * @param moveToAngle 是否以动画方式旋转到该角度
     */
    public void setRotation(double angle, boolean moveToAngle) {
        // Rotation treats location modes differently from zoom. NAVIGATION drops to TRACKING and
        // the provider keeps running, while TRACKING or any other active mode drops to NOTHING and
        // cancels the provider's action.
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        if (locationManager != null) {
            LocationManager.PanMode currentPanMode = locationManager.getPanMode();
            if (currentPanMode != LocationManager.PanMode.NOTHING) {
                if (currentPanMode == LocationManager.PanMode.NAVIGATION) {
                    locationManager.setPanMode(LocationManager.PanMode.TRACKING);
                } else {
                    locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                    ILocationProvider lp = locationManager.getLocationProvider();
                    if (lp != null) {
                        lp.cancelAction();
                    }
                }
            }
        }
        if (mapController != null) {
            // Passes 1000 as the duration when animating and 0 for an immediate turn.
            int duration = moveToAngle ? 1000 : 0;
            mapController.moveToAngle(angle, duration);
        }
    }

    /**
     * 按照指定的地理坐标点进行显示范围的拓展
     * @param point 地理坐标点
     */
    public void expandFullExtent(GeoPoint point) {
        // Widens the controller's full extent so it includes the point.
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        if (mapController != null) {
            mapController.expandFullExtent(point);
        }
    }

    /**
     * 按照指定的地理边界进行显示范围的拓展
     * @param envelope 地理边界
     */
    public void expandFullExtent(Envelope envelope) {
        // Envelope form of the same widening.
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        if (mapController != null) {
            mapController.expandFullExtent(envelope);
        }
    }

    /**
     * 闪烁指定地理对象，并在规定的时间停止
     * @param geometry 地理对象
     * @param duration 显示时间
     */
    public void flash(Geometry geometry, int duration) {
        // Unlike zoom, this quietly does nothing when no layer is drawing.
        if (isDrawLayers()) {
            renderController.flash(geometry, duration);
        }
    }

    /**
     * 使指定图层失效并重绘
     * @param layer 图层
     */
    public void invalidate(MapLayer layer) {
        // Also a no-op while not drawing.
        if (isDrawLayers()) {
            renderController.invalidate(layer);
        }
    }

    /**
     * 强制重绘全部图层
     */
    public void refresh() {
        // Redraws every layer through the controller.
        if (isDrawLayers()) {
            if (mapController != null) {
                mapController.invalidate();
            }
        }
    }

    /**
     * 识别指定地理点
     * @param point 地理点
     * @return 检测结果
     */
    public List<DetectResult> identify(GeoPoint point) {
        // No layer-type filter and no cancel token.
        return identify(point, null, null);
    }

    /**
     * Results follow descending priority, so the top layer's result comes first. Only layers that
     * are Identifiable, loaded and visible are asked, and null results are dropped. Throws when
     * not drawing, and gives an empty list when there is no map state.
     */
    private List<DetectResult> identify(
            GeoPoint point, Integer typeLayer, TrackCancel cancel) {
        if (!isDrawLayers()) {
            throw new IllegalStateException("MapView doesn't draw layers");
        }
        MapState mapState = getMapState();
        if (mapState == null) {
            return Collections.emptyList();
        }

        List<DetectResult> identifyResult = new ArrayList<>();
        LinkedList<MapLayer> sortedByDescLayers = getLayers(LayerPriorityOrder.DESC);

        for (MapLayer layer : sortedByDescLayers) {
            if (layer instanceof Identifiable) {
                if (layer.isLoad() && layer.isVisible()) {

                    DetectResult values;
                    // A null typeLayer selects the three-argument identify. Otherwise the overload
                    // that filters by type is used.
                    if (typeLayer == null) {
                        values = ((Identifiable) layer).identify(
                                point,
                                mapState,
                                cancel);
                    } else {
                        values = ((Identifiable) layer).identify(
                                point,
                                mapState,
                                typeLayer,
                                cancel);
                    }

                    if (values != null) {
                        identifyResult.add(values);
                    }
                }
            }
        }
        return identifyResult;
    }

    /**
     * 识别指定地理点
     * @param point 地理点
     * @param cancel 取消标记
     * @return 识别结果
     */
    public List<DetectResult> identify(GeoPoint point, TrackCancel cancel) {
        // Cancellable form that has no type filter.
        return identify(point, null, cancel);
    }

    /**
     * 识别指定地理点，在指定的图层上识别
     * @param point 地理点
     * @param layerIndex 图层索引
     * @param cancel 取消标记
     * @return 识别结果
     */
    public List<DetectResult> identify(GeoPoint point, int layerIndex, TrackCancel cancel) {
        // The int is boxed so the private method takes the filtering branch.
        return identify(point, Integer.valueOf(layerIndex), cancel);
    }

    /**
     * 设置优先参考系统
     * @param prioritySpatialReference 参考体系
     */
    public void initMapViewWithSpatialReference(SpatialReference prioritySpatialReference) {
        // Only read by addLayer and beginDraw, so layers added earlier and a controller that
        // already exists keep their previous reference system.
        this.prioritySpatialReference = prioritySpatialReference;
    }

    /**
     * 设置优先显示范围
     * @param envelope 优先显示范围
     */
    public void setPriorityFullExtent(Envelope envelope) {
        // Read by beginDraw. It also stops later layers from widening the full extent in onLoaded.
        this.priorityFullExtent = envelope;
    }

    /**
     * 设置允许读取压缩数据
     * @param compressionEnabled 是否允许读取压缩数据
     */
    public void setCompressionEnabled(boolean compressionEnabled) {
        // No effect without a surface. onSurfaceCreated sets compression back to false, so the
        // value must be set again after the surface is re-created.
        if (surface != null) {
            this.surface.setCompressionEnabled(compressionEnabled);
        }
    }

    /**
     * 重新刷新地图
     * @param justForced 是否强制刷新
     * @return 刷新地图结果的数据对
     */
    public Pair<MapLayer, Boolean> reinitMap(boolean justForced) {

        // Throws if nothing is drawing. Captured before reinitialisation so the view's position,
        // scale and rotation can be put back afterwards.
        MapState mapState = getMapState();
        // Projection is not skipped. With justForced false, the layers are only rebuilt when the
        // lowest loaded layer's projection differs from the map's current one.
        Pair<MapLayer, Boolean> result = drawController.reinitMapImpl(justForced, false);
        if (mapState != null) {
            MapCamera newCamera = new MapCamera(
                    mapState.getPosition(),
                    mapState.getPlanarScale(),
                    MapCamera.ScaleType.PLANAR,
                    mapState.getRotation());
            // Puts the earlier view back, even if the main layer changed, without cancelling the
            // location provider.
            setMapCamera(newCamera, false);
        }
        return result;
    }

    /**
     * 绘制控制器
     */
    private class DrawController implements SurfaceView.FactoryListener, MapLayer.LoadListener {

        /**
         * 每帧绘制时更新定位渲染
         */
        @Override
        public void onDrawFrame() {
            // Called for every frame, so the location marker updates while its renderer exists.
            if (locationManager != null) {
                LocationRenderer renderer = locationManager.getLocationRenderer();
                if (renderer != null) {
                    renderer.onDrawFrame();
                }
            }
        }

        /**
         * The inner addLayer shadows MapView.addLayer, so the loop loads each stored layer in
         * ascending priority. The lowest-priority layer to load first starts drawing and becomes
         * the main layer. If sorting throws, the unsorted set is used instead. locationListener is
         * only set together with locationManager, so the listener is re-added after
         * onSurfaceDestroyed removed it.
         */
        @Override
        public void onSurfaceCreated(Surface surface) {
            MapView.this.surface = surface;
            // 默认关闭压缩
            MapView.this.surface.setCompressionEnabled(false);
            if (locationListener != null) {
                locationManager.addListener(locationListener);
            }
            List<MapLayer> sorted;
            try {
                sorted = getLayers(LayerPriorityOrder.INC);
            } catch (Exception e) {
                sorted = new ArrayList<>();
                sorted.addAll(layers);
            }
            for (MapLayer layer : sorted) {
                addLayer(layer);
            }
        }

        /**
         * Drawing stops first, then the location listener and every layer's load listener are
         * detached. Clearing the surface last stops MapView.addLayer and MapView.removeLayer from
         * forwarding layers until a new surface arrives.
         */
        @Override
        public void onSurfaceDestroyed() {
            if (isDrawLayers()) {
                endDraw();
            }
            try {
                if (locationListener != null && locationManager != null) {
                    locationManager.removeListener(locationListener);
                }
            } catch (Exception e) {
            }
            for (MapLayer layer : layers) {
                layer.removeLoadListener(this);
            }
            // 释放画面
            MapView.this.surface = null;
        }

        /**
         * 结束所有图层绘画
         */
        private void endDraw() {
            // Listeners are told before the controllers are disposed. Nulling renderController
            // makes isDrawLayers false, and resetting the previous values to 0 makes the first
            // extent after restart report its changes.
            renderObservable.notifyEndDraw(MapView.this);
            renderController.dispose();
            renderController = null;
            if (mapController != null) {
                mapController.dispose();
                mapController = null;
            }
            previousScale = 0d;
            previousRotation = 0d;
            previousUserScale = 0d;
        }

        /**
         * 添加一个图层
         * @param layer 图层
         */
        private void addLayer(MapLayer layer) {
            // The listener is attached before loading so completion reaches onLoaded. A layer that
            // is already loaded goes to onLoaded at once on the calling thread.
            layer.addLoadListener(this);
            if (!layer.isLoad()) {
                layer.load();
            } else {
                onLoaded(layer, true);
            }
        }

        /**
         * A failed load (isLoaded false) is ignored here. A successful load starts drawing if
         * nothing is drawing yet, and otherwise is checked against the current main layer.
         */
        @Override
        public void onLoaded(final MapLayer layer, boolean isLoaded) {
            // 载入图层
            if (isLoaded) {
                // 是否有图层在视图中上绘制
                if (!isDrawLayers()) {
                    // With no drawing yet, this layer becomes the main layer of a fresh
                    // controller.
                    beginDraw(layer);
                    layer.setMapController(mapController);
                    layerObservable.notifyLoaded(MapView.this, layer, true);
                }
                // 如果有图层在视图中上绘制
                else {
                    // The layer gets the controller at once. The compatibility check then runs on
                    // a worker thread, and every change to controllers or listeners is posted to
                    // the view's Handler.
                    layer.setMapController(mapController);
                    Executors.newCachedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccessful;
                            // Set by a posted block below that refuses the layer and tells so.
                            final boolean[] isRefused = {false};

                            try {
                                MapLayer currentMainLayer = mapController.getMainLayer();
                                SpatialReference first = layer.getSpatialReference();
                                SpatialReference second = currentMainLayer.getSpatialReference();

                                // Both reference systems must be known. If either is unknown, a
                                // conflict is posted and the load counts as failed.
                                if (!first.isUnknown() && !second.isUnknown()) {

                                    isSuccessful = true;

                                    // 检查更改背景图层
                                    if (layer.getPriority() < currentMainLayer.getPriority()) {
                                        // A priority below the current main layer's makes this
                                        // layer the new main layer, since the main layer is the
                                        // lowest-priority layer, as in onSurfaceCreated's
                                        // ascending order.
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The surface may have been destroyed between
                                                // posting and running, so a controller that was
                                                // already disposed is skipped.
                                                if (mapController != null) {
                                                    try {
                                                        mapController.setMainLayer(layer, getLayers(LayerPriorityOrder.INC));
                                                        renderController.addLayer(layer);
                                                    } catch (Exception e) {
                                                        // Marking the layer refused stops the later generic
                                                        // notifyLoaded, so listeners see only the false
                                                        // result sent here.
                                                        isRefused[0] = true;
                                                        notifyConflictLayer(layer);
                                                        layerObservable.notifyLoaded(MapView.this, layer, false);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mapController != null) {
                                                    try {
                                                        if (priorityFullExtent != null) {
                                                            // With a fixed preferred extent the full extent is
                                                            // not widened. The layer is just added to the
                                                            // renderer.
                                                            renderController.addLayer(layer);
                                                        } else {
                                                            // The union of the current full extent and the
                                                            // layer's extent is built on a clone. For example,
                                                            // if the union is not valid by
                                                            // MapController.isExtentValid, the layer is refused
                                                            // and the full extent is left as it was.
                                                            Envelope originExtent = layer.getFullExtent();
                                                            Envelope result = mapController.getFullExtent().clone();
                                                            result.expand(originExtent);
                                                            if (MapController.isExtentValid(result)) {
                                                                mapController.setFullExtent(result);
                                                                renderController.addLayer(layer);
                                                            } else {
                                                                isRefused[0] = true;
                                                                notifyConflictLayer(layer);
                                                                layerObservable.notifyLoaded(MapView.this, layer, false);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        isRefused[0] = true;
                                                        notifyConflictLayer(layer);
                                                        layerObservable.notifyLoaded(MapView.this, layer, false);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Posted, like every conflict, and the load counts as failed.
                                    notifyConflictLayer(layer);
                                    isSuccessful = false;
                                }
                                // Every layer with a positive priority is checked against the
                                // map's reference system. This runs on the worker thread and may
                                // run before the posted changes above have taken effect.
                                for (MapLayer l : getLayers(LayerPriorityOrder.DESC) ) {
                                    if (l.getPriority() > 0) {
                                        MapState ms = getMapState();
                                        if (ms != null) {
                                            l.checkForSpatialReference(ms.getSpatialReference());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception during the check, such as a missing main layer,
                                // counts as a failed load with a conflict.
                                isSuccessful = false;
                                notifyConflictLayer(layer);
                            }
                            // The anonymous Runnable can capture only effectively final locals,
                            // hence the copy. Handler posts run in the order they were posted, so
                            // listeners hear notifyLoaded after the main-layer or extent change
                            // posted above, and hear nothing more of a layer that it refused.
                            final boolean finalIsSuccessful = isSuccessful;
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // This post is queued after the blocks above, so isRefused
                                    // already holds their outcome when it is read here.
                                    if (!isRefused[0]) {
                                        layerObservable.notifyLoaded(MapView.this, layer, finalIsSuccessful);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        /**
         * 实现刷新操作
         * @param justForced 是否强制刷新
         * @param skipProjection 是否忽略当前地图投影
         * @return 刷新结果
         */
        private Pair<MapLayer, Boolean> reinitMapImpl(boolean justForced, boolean skipProjection) {
            // Ascending order makes the lowest loaded layer the candidate main layer. Layers that
            // are not loaded are skipped.
            List<MapLayer> sortedByAscLayers = getLayers(LayerPriorityOrder.INC);

            String currentMapProjection;
            // With skipProjection true, or when there is no map state, the current projection is
            // null, so equals never matches and a rebuild always happens.
            if (!skipProjection) {
                MapState mapState = null;
                try {
                    // getMapState throws when nothing is drawing. The exception is swallowed here
                    // and treated as "no projection".
                    mapState = getMapState();
                } catch (Exception e) {
                }
                currentMapProjection =
                        mapState != null ?
                                mapState.getSpatialReference().getProjection() :
                                null;
            } else {
                currentMapProjection = null;
            }
            MapLayer mainLayer = null;
            Envelope envelope = null;
            boolean result = true;
            for (MapLayer layer : sortedByAscLayers) {
                if (!layer.isLoad()) {
                    continue;
                }

                SpatialReference layerSpatialReference = layer.getSpatialReference();

                boolean isResult = true;

                if (mainLayer == null) {
                    String layerProjection = layerSpatialReference.getProjection();
                    // A candidate with no projection aborts the whole rebuild without notifying
                    // anyone.
                    if (layerProjection == null) {
                        return finishReinit(null, false, false);
                    }
                    // A rebuild happens only when the projection changes or justForced is set.
                    // Otherwise it returns (null, false) and sends no notification.
                    if (!layerProjection.equals(currentMapProjection) || justForced) {
                        envelope = layer.getFullExtent();
                        // If nothing is drawing, beginDraw builds the controllers from this layer.
                        // The layer is then removed and added again below, like every other layer.
                        if (mapController == null) {
                            beginDraw(layer);
                        }
                        mapController.setMainLayerForReinit(layer, envelope);
                    } else {
                        return finishReinit(null, false, false);
                    }
                } else {
                    // Each later layer widens the working envelope. For example, with main layer A
                    // and later layers B and C, if C's extent makes the union invalid, C is not
                    // added again, the envelope stays A∪B, and the result becomes false.
                    Envelope resultEnvelope = envelope.clone();
                    resultEnvelope.expand(layer.getFullExtent().clone());
                    if (!MapController.isExtentValid(resultEnvelope)) {
                        isResult = false;
                    } else {
                        mapController.setMainLayerForReinit(mainLayer, resultEnvelope);
                        envelope = resultEnvelope;
                    }
                }

                // Each processed layer's renderer is rebuilt, whether or not the layer is added
                // again.
                renderController.removeLayer(layer);
                layer.removeRenderer();

                if (isResult) {
                    try {
                        renderController.addLayer(layer);
                    } catch (Exception e) {
                        isResult = false;
                    }
                }
                // If the candidate fails to add, mainLayer stays null and the next loaded layer
                // becomes the candidate without marking failure. Only failures after a main layer
                // exists set result to false.
                if (isResult) {
                    if (mainLayer == null) {
                        mainLayer = layer;
                    }
                } else {
                    if (mainLayer != null) {
                        result = false;
                    }
                }
            }

            return finishReinit(mainLayer, result, true);
        }

        /**
         * 完成刷新操作
         * @param layer 图层
         * @param result 刷新结果
         * @param notify 是否通知刷新
         * @return 刷新结果
         */
        private Pair<MapLayer, Boolean> finishReinit(MapLayer layer, boolean result, boolean notify) {
            // Drawing ends when no layers remain in the renderer after the rebuild.
            if (renderController.getLayersCount() == 0) {
                endDraw();
            }
            if (notify) {
                // The reinit notification is posted to the Handler. Early aborts pass false and
                // send nothing.
                notifyReinit();
            }
            return new Pair<>(layer, result);
        }

        /**
         * 通知图层冲突
         * @param layer 图层
         */
        private void notifyConflictLayer(final MapLayer layer) {
            // The conflict is built when the posted block runs, so existLayer is whichever layer
            // is main at that moment. Nothing is sent if the controller has gone.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mapController != null) {
                        Conflict conflict = new Conflict(mapController.getMainLayer(), layer);
                        layerObservable.notifyConflict(MapView.this, conflict);
                    }
                }
            });
        }

        /**
         * 通知图层监听器地图已重新初始化
         */
        private void notifyReinit() {
            // Posted, so listeners run on the view's Handler thread.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    layerObservable.notifyReinit(MapView.this);
                }
            });
        }

        /**
         * 开始绘制图层
         * @param layer 图层
         */
        private void beginDraw(MapLayer layer) {
            // A saved or earlier fullExtent takes precedence over the layer's own extent. The new
            // controller is given the XML touch, extent and rotation settings together with the
            // preferred reference system and extent.
            try {
                if (fullExtent == null) {
                    fullExtent = layer.getFullExtent();
                }
                mapController = new MapController(
                        surface,
                        layer,
                        fullExtent,
                        isInterpolateTouches,
                        mapControllerListener,
                        prioritySpatialReference,
                        priorityFullExtent).setCheckFullExtent(isCheckFullExtent).setAllowRotation(isAllowRotation);

                // A location manager made before drawing started only now receives a real
                // controller.
                if (locationManager != null) {
                    locationManager.setMapController(mapController);
                }

                renderController = new RenderController(surface, mapController);
                renderController.addLayer(layer);

                // Positions the view from a saved camera or the layer's initial extent. This must
                // run after the controllers exist.
                setInitialPosition(layer.getInitialExtent());

                TouchRecognizer touchRecognizer = mapController.getTouchRecognizer();

                // Once the map's reference system is known, each layer with a positive priority is
                // checked against it.
                for (MapLayer l : layers) {
                    if (l.getPriority() > 0) {
                        MapState mapState = getMapState();
                        if (mapState != null) {
                            l.checkForSpatialReference(mapState.getSpatialReference());
                        }
                    }
                }

                // Each new TouchRecognizer starts empty, so every stored gesture handler is
                // registered again.
                Iterator<GestureHandler> iterator = gestureHandlers.iterator();
                while (iterator.hasNext()) {
                    touchRecognizer.addHandler(iterator.next());
                }

                renderObservable.notifyBeginDraw(MapView.this);

            } catch (Exception e) {
                // Failure is reported synchronously, not posted. The controller may already exist
                // at this point, so existLayer can be the layer that failed or null.
                MapLayer currentMainLayer = mapController == null ? null : mapController.getMainLayer();
                Conflict conflict = new Conflict(currentMainLayer, layer);
                layerObservable.notifyConflict(MapView.this, conflict);
            }
        }

        /**
         * 设置初始位置
         * @param initialExtent 初始显示范围
         */
        private void setInitialPosition(Envelope initialExtent) {
            // A camera from restore or setMapCamera wins over the layer's initial extent. Clearing
            // it after use means the next beginDraw uses the initial extent again.
            if (mapCamera == null) {
                mapCamera = new MapCamera(initialExtent);
            }
            mapCamera.transform(mapController);
            mapCamera = null;

            MapState current = getMapState();

            // Primes the previous values so onExtentChanged compares against the starting view.
            if (current != null) {
                previousScale = current.getGeodesicalScale();
                previousRotation = current.getRotation();
            }
        }

        /**
         * 删除指定图层，并重新初始化地图
         * @param layer 图层
         * @return 新的主图层和是否刷新成功组成的数据对
         */
        private Pair<MapLayer, Boolean> removeLayerWithReinit(MapLayer layer) {
            // The map state is captured before any change so the view can be put back later.
            // Removing the main layer passes skipProjection, which forces a full rebuild from the
            // remaining layers.
            layer.removeLoadListener(this);
            if (isDrawLayers()) {
                MapState mapState = getMapState();

                renderController.removeLayer(layer);

                boolean isMainLayer = layer.equals(mapController.getMainLayer());

                Pair<MapLayer, Boolean> result = drawController.reinitMapImpl(false, isMainLayer);

                // If the rebuild ended drawing, the controller is null and the old camera is not
                // applied.
                if (mapState != null && mapController != null) {
                    MapCamera newCamera = new MapCamera(
                            mapState.getPosition(),
                            mapState.getPlanarScale(),
                            MapCamera.ScaleType.PLANAR,
                            mapState.getRotation());
                    setMapCamera(newCamera, false);
                }
                return result;
            }
            else {
                return new Pair<>(null, false);
            }
        }

        /**
         * 删除指定图层，
         * @param layer 指定的图层
         */
        private void removeLayer(MapLayer layer) {
            // After the last rendered layer is removed, drawing ends. If the main layer was
            // removed, the first layer in the renderer's own order becomes main. Errors from
            // setMainLayer are swallowed, so the old main layer stays.
            layer.removeLoadListener(this);
            if (isDrawLayers()) {
                renderController.removeLayer(layer);
                if (renderController.getLayersCount() == 0) {
                    endDraw();
                } else {
                    // 重新设置主图层
                    if (mapController.getMainLayer().equals(layer)) {
                        MapLayer newMainLayer = null;
                        for (MapLayer l : renderController.getLayers()) {
                            if (newMainLayer == null) {
                                newMainLayer = l;
                            }
                        }
                        if (newMainLayer != null) {
                            try {
                                mapController.setMainLayer(newMainLayer, getLayers(LayerPriorityOrder.INC));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 图层的优先顺序
     */
    public enum LayerPriorityOrder {
        /**
         * INC sorts ascending by priority and DESC descending, both using
         * MapLayer.PriorityComparator.
         */
        INC, DESC
    }

    /**
     * 地图控制器观察者
     */
    private MapController.Listener mapControllerListener = new MapController.Listener() {

        @Override
        public void onFullExtentChanged(MapController sender, Envelope fullExtent) {
            // Forwards the controller's full-extent change to state listeners, with this view as
            // the sender.
            stateObservable.notifyFullExtentChanged(MapView.this, fullExtent);
        }

        @Override
        public void onSpatialReferenceChanged(MapController sender, SpatialReference spatialReference) {
            // Passes reference-system changes on to state listeners.
            stateObservable.notifySpatialReferenceChanged(MapView.this, spatialReference);
        }

        @Override
        public void onExtentChanged(MapController sender, MapState state) {
            // Extent listeners hear every change. Scale, rotation and real-scale listeners only
            // hear when a value differs exactly from the last one. For example, a zoom from
            // geodesic scale 5000 to 2500 with rotation unchanged sends the extent and scale
            // notifications but no rotation notification.
            double currentGeodesicalScale = state.getGeodesicalScale();
            double currentPlanarScale = state.getPlanarScale();
            double currentRotation = state.getRotation();
            double currentUserScale = state.getUserScale();

            // 调用监听器
            transformationObservable.notifyExtentChanged(MapView.this, state);
            if (previousScale != currentGeodesicalScale) {
                transformationObservable.notifyScaleChanged(MapView.this, currentGeodesicalScale, currentPlanarScale);
            }
            if (previousRotation != currentRotation) {
                transformationObservable.notifyRotationChanged(MapView.this, currentRotation, state.getAzimuth());
            }
            if (previousUserScale != currentUserScale) {
                transformationObservable.notifyRealScaleChanged(MapView.this, currentUserScale);
            }

            // 更新缓存数据
            previousScale = currentGeodesicalScale;
            previousRotation = currentRotation;
            previousUserScale = currentUserScale;
        }

        @Override
        public void onDrawStateChanged(MapController sender, boolean drawing) {
            // Passes the drawing or idle state straight to transformation listeners.
            transformationObservable.notifyDrawStateChanged(MapView.this, drawing);
        }
    };

    /**
     * 图层冲突
     */
    public class Conflict {
        /**
         * 已经存在的图层
         */
        public final MapLayer existLayer;
        /**
         * 新加入的图层
         */
        public final MapLayer addedLayer;
        /**
         * 是否处理完毕
         */
        private boolean isResolved = false;

        /**
         * 图层冲突
         * @param existLayer 存在的图层
         * @param addedLayer 新加入的图层
         */
        public Conflict(MapLayer existLayer, MapLayer addedLayer) {
            // existLayer may be null when the conflict came from a beginDraw that failed before
            // any main layer existed.
            this.existLayer = existLayer;
            this.addedLayer = addedLayer;
        }

        /**
         * 标记冲突已解决，并重新加载新加入的图层
         */
        public void resolved() {
            // A second call throws. The flag is set only after onLoaded returns, so if onLoaded
            // throws, the conflict stays unresolved.
            if (isResolved) {
                throw new IllegalStateException("Conflict already resolved.");
            }
            // The added layer is re-run through onLoaded as a fresh load only if it is still in
            // the set. This can post a new conflict when it is still incompatible.
            if (layers.contains(addedLayer)) {
                drawController.onLoaded(addedLayer, true);
            }
            isResolved = true;
        }
    }
}
