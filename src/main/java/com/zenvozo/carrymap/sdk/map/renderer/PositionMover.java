/*
 * Belongs to one LocationRenderer. setLocation passes each location to the native renderer, tells
 * each listener, then requests a new frame.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import android.location.Location;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.sdk.Native;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves the shown position to each new location and passes the location on to its listeners.
 */
public class PositionMover {
    private final LocationRenderer locationRenderer;
    /**
     * Copy-on-write, so listeners can be added or removed while setLocation iterates, and
     * addIfAbsent drops duplicates.
     */
    private final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<>();

    PositionMover(LocationRenderer locationRenderer) {
        this.locationRenderer = locationRenderer;
    }

    public LocationRenderer getLocationRenderer() {
        return locationRenderer;
    }

    public void addListener(LocationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocation(Location location, boolean isAverageLocation) {
        Native.ObjectSet(locationRenderer.getHandle(), "Location", location);
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(location, isAverageLocation);
        }
        // Invalidate comes last, so the frame follows both the native update and the listener
        // work.
        locationRenderer.invalidate();
    }
}
