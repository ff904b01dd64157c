/*
 * Draws a scale bar for the first map view found in this view's window. On attach it registers an
 * extent listener, and on detach it removes it. Each extent change measures a horizontal line
 * across the map as wide as this view and picks a unit through the calculator. It rounds the
 * length down and stores the bar's pixel length and label for onDraw. Nothing appears until a
 * calculator is set, the view has a width and an extent change arrives.
 */
package com.zenvozo.carrymap.sdk.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

import java.text.NumberFormat;

/**
 * Scale bar of the map view in the same layout: a bar of a round length (1, 2 or 5 times a power
 * of ten) in the calculator's best unit, no longer than this view, with the length over it.
 * It can fade out a while after the scale stops changing.
 */
public class DoubleScaleBar extends View {
    /**
     * This is the number of milliseconds the bar stays fully opaque after an update before it
     * fades out.
     */
    private static final long FADE_DELAY = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calculator calculator;
    private boolean shouldFade;
    private MapView mapView;
    private float barLength;
    private String label;

    /**
     * Only extent changes drive the bar; the other callbacks are deliberately empty.
     */
    private final TransformationListener transformationListener = new TransformationListener() {
        @Override
        public void onExtentChanged(MapView mapView, MapState state) {
            update(state);
        }

        @Override
        public void onScaleChanged(MapView mapView, double geodesicalScale, double planarScale) {
        }

        @Override
        public void onRotationChanged(MapView mapView, double rotation, double azimuth) {
        }

        @Override
        public void onRealScaleChanged(MapView mapView, double userScale) {
        }

        @Override
        public void onDrawStateChanged(MapView mapView, boolean drawing) {
        }
    };

    public DoubleScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * Cancels any running fade and restores full opacity, so switching fading off leaves the bar
     * visible.
     */
    public void setShouldFade(boolean shouldFade) {
        this.shouldFade = shouldFade;
        animate().cancel();
        setAlpha(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The search starts at the root view, so the map view can be anywhere in the window, not
        // only a sibling.
        mapView = LocationButton.findMapView(getRootView());
        if (mapView != null) {
            mapView.addTransformationListener(transformationListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mapView != null) {
            // The anonymous listener holds this view, so the map view keeps a reference to it
            // until the listener is removed here.
            mapView.removeTransformationListener(transformationListener);
            mapView = null;
        }
        super.onDetachedFromWindow();
    }

    private void update(MapState state) {
        // Before layout, or without a calculator, nothing is measured and the previous bar and
        // label stay.
        if (calculator == null || getWidth() == 0) {
            return;
        }
        // Measure a line as long as this view across the middle of the map.
        float y = mapView.getHeight() / 2f;
        // Screen x 0 and this view's width, both at the map's mid height, become the line's ends.
        // The measured span is therefore what the full view width covers on the map.
        Geometry line = new Geometry(Geometry.Type.POLYLINE, state.getSpatialReference());
        line.addPoint(state.toMapPoint(0, y));
        line.addPoint(state.toMapPoint(getWidth(), y));
        Calculator.Result result = Calculator.bestResult(calculator.calculate(line));
        // log10 of zero or a negative value is not finite, so such a measure is skipped.
        if (result == null || result.measure <= 0) {
            return;
        }
        // For example, a measure of 347 gives a power of 100. Since 347 is at least 200 but under
        // 500, round becomes 200 and the bar spans 200/347 of the width, about 58%.
        double round = Math.pow(10, Math.floor(Math.log10(result.measure)));
        round *= result.measure >= 5 * round ? 5 : result.measure >= 2 * round ? 2 : 1;
        barLength = (float) (getWidth() * round / result.measure);
        // The number uses the default locale's format, so large values may show grouping
        // separators.
        label = NumberFormat.getInstance().format(round) + " " + getContext().getString(result.unitsResId);
        invalidate();
        if (shouldFade) {
            animate().cancel();
            setAlpha(1);
            // Every update restarts the fade from full opacity, so the bar stays visible while the
            // map moves and fades 3 s after the last change.
            animate().alpha(0).setStartDelay(FADE_DELAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the first successful update has set the label.
        if (label == null) {
            return;
        }
        // The bar sits one stroke width above the bottom edge. Ticks at both ends rise half the
        // text size, and the label sits just above them.
        float bottom = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, bottom, barLength, bottom, paint);
        canvas.drawLine(0, bottom, 0, bottom - paint.getTextSize() / 2, paint);
        canvas.drawLine(barLength, bottom, barLength, bottom - paint.getTextSize() / 2, paint);
        canvas.drawText(label, 0, bottom - paint.getTextSize() / 2 - paint.getStrokeWidth(), paint);
    }
}
