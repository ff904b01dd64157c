package com.zenvozo.carrymap.sdk.map.touch;

import android.view.MotionEvent;

import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Gets the map's touch events before panning and zooming. Handlers are ordered by priority,
 * highest first; two handlers of one priority count as the same.
 */
public abstract class GestureHandler implements Comparable<GestureHandler> {
    private final int priority;

    protected GestureHandler(int priority) {
        this.priority = priority;
    }

    /**
     * Returns true when the event is consumed.
     */
    public abstract boolean onTouch(MapView mapView, MotionEvent event);

    @Override
    public int compareTo(GestureHandler other) {
        return Integer.compare(priority, other.priority);
    }
}
