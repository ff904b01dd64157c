/*
 * Declares the callbacks of a measurement: its start in a given mode, each change with the
 * geometry and calculated result, and its stop.
 */
package com.zenvozo.carrymap.sdk.map.manager.measure;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

/**
 * Hears a measurement start, change and stop.
 */
public interface MeasureListener {
    void onStartMeasure(MeasureManager.Mode mode);

    void onChangeMeasure(Geometry geometry, Calculator.Result result);

    void onStopMeasure(Geometry geometry);
}
