/*
 * Broadcasts layer events to registered LayerListener objects. Each notify method holds the lock
 * of the inherited observer list while it walks that list from the last registered listener back
 * to the first. Registering or unregistering from another thread therefore waits until the loop
 * ends.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;

/**
 * Calls the layer listeners, newest first, as the other observables do.
 */
public class LayerObservable extends Observable<LayerListener> {

    public void notifyAdded(MapView mapView, MapLayer layer) {
        synchronized (mObservers) {
            // Because the loop runs backwards, a listener that unregisters itself in its callback
            // only shifts entries already visited, so no listener is skipped.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // An exception from a listener ends the loop, so listeners registered earlier are
                // not called for this event.
                mObservers.get(i).onAdded(mapView, layer);
            }
        }
    }

    public void notifyRemoved(MapView mapView, MapLayer layer) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRemoved(mapView, layer);
            }
        }
    }

    public void notifyLoaded(MapView mapView, MapLayer layer, boolean isLoaded) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLoaded(mapView, layer, isLoaded);
            }
        }
    }

    public void notifyConflict(MapView mapView, MapView.Conflict conflict) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // Listeners run on the caller's thread with the lock held.
                mObservers.get(i).onConflict(mapView, conflict);
            }
        }
    }

    public void notifyReinit(MapView mapView) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReinit(mapView);
            }
        }
    }
}
