/*
 * Measures length or area by driving a DrawManager that draws a polyline or polygon, and runs each
 * geometry change through the Calculator that matches the current mode. start() only records the
 * requested mode in startedMode and asks the draw manager to start. The mode becomes active when
 * the draw manager calls onStartDraw, and from then on each geometry change recomputes the result
 * and notifies listeners. Stopping clears the mode and the result, and isStarted() is simply
 * whether a mode is set. Saving nests the draw manager's Bundle and adds the calculators, plus the
 * mode and last result while a measurement is running.
 */
package com.zenvozo.carrymap.sdk.map.manager.measure;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener;
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager;
import com.zenvozo.carrymap.sdk.map.manager.draw.SimpleDrawListener;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * 测量管理器。可以用于在地图上绘制要测量的线或面并获取计算结果。<br>
 * 根据需要设置测量计算器，计算器可以计算长度和面积。
 */
public class MeasureManager extends MapManager {
    private static final String
            TAG = MeasureManager.class.getName(),
            KEY_BUNDLE_DRAW_MANAGER = TAG + ".key_bundle_draw_manager",
            KEY_BUNDLE_LENGTH_CALCULATOR = TAG + ".key_bundle_length_calculator",
            KEY_BUNDLE_SQUARE_CALCULATOR = TAG + ".key_bundle_square_calculator",
            KEY_BUNDLE_MODE = TAG + ".key_bundle_mode",
            KEY_BUNDLE_CALCULATE_RESULT = TAG + ".key_bundle_calculate_result";

    /**
     * Each mode carries the geometry type the draw manager is asked to draw.
     */
    public enum Mode {
        LENGTH(Geometry.Type.POLYLINE),
        SQUARE(Geometry.Type.POLYGON);
        private final Geometry.Type geometryType;

        Mode(Geometry.Type type) {
            geometryType = type;
        }
    }

    private final MeasureObservable observable = new MeasureObservable();
    private final DrawManager drawManager;
    /**
     * mode is the active mode, null when not measuring. startedMode holds a requested mode from
     * start() until onStartDraw promotes it.
     */
    private Mode mode, startedMode;
    private Calculator lengthCalculator, squareCalculator;
    private Calculator.Result calculateResult;

    private final DrawListener drawListener = new SimpleDrawListener() {
        @Override
        public void onStartDraw() {
            // The pending mode becomes active and is cleared, so that onStopDraw can tell whether
            // another start is pending.
            mode = startedMode;
            startedMode = null;
            observable.notifyStartMeasure(mode);
            // Computes a first result right away, which matters when start(Geometry) supplies a
            // complete shape.
            calculateMeasure();
        }

        @Override
        public void onGeometryChanged(Geometry geometry) {
            calculateMeasure();
        }

        @Override
        public void onStopDraw(Geometry geometry) {
            // A non-null startedMode means start() was called and its onStartDraw has not arrived
            // yet; in that case listeners get no stop event.
            if (startedMode == null) {
                observable.notifyStopMeasure(geometry);
            }
            calculateResult = null;
            mode = null;
        }
    };

    /**
     * 构造函数。
     *
     * @param mapView               地图视图。
     * @param surfaceProvider       画布提供者。
     * @param mapControllerProvider 地图控制器提供者。
     */
    public MeasureManager(MapView mapView, ObjectProvider<Surface> surfaceProvider, ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        // The draw manager renders with the measure priority, and the listener is attached at once
        // so that every draw callback reaches this manager.
        drawManager = new DrawManager(mapView, surfaceProvider, mapControllerProvider, MapRenderer.Priority.MEASURE);
        drawManager.addDrawListener(drawListener);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The draw manager's state goes into its own nested Bundle so its keys stay apart from
        // this manager's keys.
        Bundle drawManagerBundle = new Bundle();
        drawManager.onSaveInstanceState(drawManagerBundle);
        bundle.putBundle(KEY_BUNDLE_DRAW_MANAGER, drawManagerBundle);
        // A null calculator is not written; on restore, the current value is then left in place.
        if (lengthCalculator != null) {
            bundle.putSerializable(KEY_BUNDLE_LENGTH_CALCULATOR, lengthCalculator);
        }
        if (squareCalculator != null) {
            bundle.putSerializable(KEY_BUNDLE_SQUARE_CALCULATOR, squareCalculator);
        }
        // Mode and result are saved only while measuring; the result may be null.
        if (mode != null) {
            bundle.putSerializable(KEY_BUNDLE_MODE, mode);
            bundle.putSerializable(KEY_BUNDLE_CALCULATE_RESULT, calculateResult);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        Bundle drawManagerBundle = bundle.getBundle(KEY_BUNDLE_DRAW_MANAGER);
        drawManager.onRestoreInstanceState(drawManagerBundle);
        if (bundle.containsKey(KEY_BUNDLE_LENGTH_CALCULATOR)) {
            lengthCalculator = (Calculator) bundle.getSerializable(KEY_BUNDLE_LENGTH_CALCULATOR);
        }
        if (bundle.containsKey(KEY_BUNDLE_SQUARE_CALCULATOR)) {
            squareCalculator = (Calculator) bundle.getSerializable(KEY_BUNDLE_SQUARE_CALCULATOR);
        }
        // The mode is set directly, without onStartDraw, so isStarted() is true after restore and
        // no start event is sent.
        if (bundle.containsKey(KEY_BUNDLE_MODE)) {
            mode = (Mode) bundle.getSerializable(KEY_BUNDLE_MODE);
            calculateResult = (Calculator.Result) bundle.getSerializable(KEY_BUNDLE_CALCULATE_RESULT);
        }
    }

    /**
     * 添加测量监听器。
     *
     * @param listener 测量监听器。
     */
    public void addMeasureListener(MeasureListener listener) {
        observable.registerObserver(listener);
    }

    /**
     * 移除测量监听器。
     *
     * @param listener 测量监听器。
     */
    public void removeMeasureListener(MeasureListener listener) {
        observable.unregisterObserver(listener);
    }

    /**
     * 获取长度计算器。
     *
     * @return 长度计算器。
     */
    public Calculator getLengthCalculator() {
        return lengthCalculator;
    }

    /**
     * 设置长度计算器。<br>
     * 如果管理器已经开始并且测量模式与要设置的计算器一致，则马上计算一次。
     *
     * @param lengthCalculator 长度计算器。
     */
    public void setLengthCalculator(Calculator lengthCalculator) {
        this.lengthCalculator = lengthCalculator;
        // Recomputes only while measuring length. Setting null here makes the stored result null
        // without notifying listeners.
        if (isStarted() && mode == Mode.LENGTH) {
            calculateMeasure();
        }
    }

    /**
     * 获取面积计算器。
     *
     * @return 面积计算器。
     */
    public Calculator getSquareCalculator() {
        return squareCalculator;
    }

    /**
     * 设置面积计算器。<br>
     * 如果管理器已经开始并且测量模式与要设置的计算器一致，则马上计算一次。
     *
     * @param squareCalculator 面积计算器。
     */
    public void setSquareCalculator(Calculator squareCalculator) {
        this.squareCalculator = squareCalculator;
        if (isStarted() && mode == Mode.SQUARE) {
            calculateMeasure();
        }
    }

    /**
     * 重置要绘制的几何体类型。可以在工作过程中重置。
     *
     * @param geometryType 要重置的几何体类型。
     */
    public void resetGeometryType(Geometry.Type geometryType) {
        // The mode switches only when a geometry exists and the type is polygon or polyline; the
        // draw manager is told about the new type in every case.
        if (getGeometry() != null) {
            if (geometryType == Geometry.Type.POLYGON) {
                mode = Mode.SQUARE;
            } else if (geometryType == Geometry.Type.POLYLINE) {
                mode = Mode.LENGTH;
            }
        }
        drawManager.resetGeometryType(geometryType);
    }

    /**
     * 设置测量的符号。
     *
     * @param symbol 测量的符号。
     */
    public void setSymbol(Symbol symbol) {
        drawManager.setSymbol(symbol);
    }

    /**
     * 获取测量模式。
     *
     * @return 测量模式。
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * 获取计算的测量结果。该方法需要在结束测量流程前调用才有效。
     *
     * @return 测量结果。
     */
    public Calculator.Result getCalculateResult() {
        return calculateResult;
    }

    /**
     * 获取要测量的几何体。该方法需要在结束测量流程前调用才有效。
     *
     * @return 几何体。
     */
    public Geometry getGeometry() {
        return drawManager.getGeometry();
    }

    /**
     * 获取绘制出的原始几何体。该方法需要在结束测量流程前调用才有效。
     *
     * @return 几何体。
     */
    public Geometry getRawGeometry() {
        return drawManager.getRawGeometry();
    }

    /**
     * 判断管理器是否已经开始。
     *
     * @return Boolean 管理器是否已经开始。
     */
    public boolean isStarted() {
        return mode != null;
    }

    /**
     * 开始在地图上绘制要测量的面积或长度。<br>
     * 当开始测量后，长度或面积会随之改变。
     *
     * @param startMode 测量模式
     */
    public void start(Mode startMode) {
        // Asking again for the active mode is ignored, for example start(LENGTH) while measuring
        // length. A different mode goes ahead.
        if (mode == startMode) {
            return;
        }
        startedMode = startMode;
        // Drawing is requested in WGS84.
        drawManager.start(startMode.geometryType, SpatialReference.wgs84());
    }

    /**
     * 开始测量。客户可以提供待测量的几何形状并进行测量。<br>
     * 当开始测量后，长度或面积会随之改变。
     *
     * @param geometry 待测量的几何形状。
     */
    public void start(Geometry geometry) {
        // Any other geometry type leaves startedMode unchanged. If it was null, onStartDraw then
        // sets mode to null and no result is computed.
        if (geometry.getType() == Geometry.Type.POLYGON) {
            startedMode = Mode.SQUARE;
        } else if (geometry.getType() == Geometry.Type.POLYLINE) {
            startedMode = Mode.LENGTH;
        }
        drawManager.start(geometry, 0);
    }

    /**
     * 停止测量。
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }
        drawManager.stop();
        // mode is null once stop() returns, whether or not onStopDraw has already cleared it.
        mode = null;
    }

    /**
     * Example: mode SQUARE with only a length calculator set returns null, so no result is
     * produced.
     */
    private Calculator getCalculator() {
        if (mode == Mode.LENGTH && lengthCalculator != null) {
            return lengthCalculator;
        }
        if (mode == Mode.SQUARE && squareCalculator != null) {
            return squareCalculator;
        }
        return null;
    }

    // 计算测量结果
    private void calculateMeasure() {
        if (!isStarted()) {
            return;
        }
        Geometry geometry = getGeometry();
        Calculator calculator = getCalculator();
        if (calculator != null) {
            // Calculator.bestResult reduces the calculator's output to the single stored result.
            calculateResult = Calculator.bestResult(calculator.calculate(geometry));
        } else {
            calculateResult = null;
        }
        // Listeners hear only about non-null results; a null result clears the stored one
        // silently.
        if (calculateResult != null) {
            observable.notifyChangeMeasure(geometry, calculateResult);
        }
    }

    /**
     * 使地图刷新正在测量的图形。
     */
    public void invalidate() {
        // Redraws only while a measurement is active.
        if (isStarted()) {
            drawManager.invalidate();
        }
    }
}
