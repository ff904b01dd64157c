/*
 * The first handler that returns true stops the rest and the built-in pan and zoom; otherwise the
 * fingers' centre and spread become the baseline for the next event.
 */
package com.zenvozo.carrymap.sdk.map.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.util.Collections;
import java.util.TreeSet;

/**
 * Offers touches to its gesture handlers, then pans the map with the fingers' centre and zooms it
 * with their spread.
 */
public class TouchRecognizer {
    private final MapController mapController;
    /**
     * Ordering uses priority alone, so a handler of equal priority is not added, and removeHandler
     * removes any handler of that priority.
     */
    private final TreeSet<GestureHandler> handlers = new TreeSet<>(Collections.reverseOrder());
    private float lastX, lastY, lastSpan;

    public TouchRecognizer(MapController mapController) {
        this.mapController = mapController;
    }

    public void addHandler(GestureHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(GestureHandler handler) {
        handlers.remove(handler);
    }

    public boolean onTouch(MapView view, MotionEvent event) {
        for (GestureHandler handler : handlers) {
            if (handler.onTouch(view, event)) {
                return true;
            }
        }
        // Centre and mean spread of the fingers that stay down.
        int action = event.getActionMasked();
        // The finger being lifted is still in a POINTER_UP event; leaving it out keeps the next
        // move from jumping.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is never 0: POINTER_UP events hold at least two pointers, and other events exclude
        // none.
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                // Example: fingers at (0,0) and (100,0) have spread 50; at (-50,0) and (150,0) the
                // spread is 100, so a move zooms by 2.
                span += Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            mapController.pan(x - lastX, y - lastY);
            if (lastSpan > 0 && span > 0) {
                mapController.zoom(new PointF(x, y), span / lastSpan);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
