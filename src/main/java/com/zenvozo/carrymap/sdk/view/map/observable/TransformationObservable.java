/*
 * Fans a map view's extent, scale, rotation, real scale and drawing state changes out to its
 * TransformationListeners. It walks the list backwards under the list's lock, as the other
 * observables do.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

public class TransformationObservable extends Observable<TransformationListener> {

    public void notifyExtentChanged(MapView mapView, MapState state) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // DoubleScaleBar recomputes its bar in this callback, so its measuring runs on the
                // notifying thread before later listeners are called.
                mObservers.get(i).onExtentChanged(mapView, state);
            }
        }
    }

    public void notifyScaleChanged(MapView mapView, double geodesicalScale, double planarScale) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // Both scale values reach every listener exactly as given; no conversion happens
                // here.
                mObservers.get(i).onScaleChanged(mapView, geodesicalScale, planarScale);
            }
        }
    }

    public void notifyRotationChanged(MapView mapView, double rotation, double azimuth) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRotationChanged(mapView, rotation, azimuth);
            }
        }
    }

    public void notifyRealScaleChanged(MapView mapView, double userScale) {
        synchronized (mObservers) {
            // A listener that throws stops the loop, so listeners registered earlier miss this
            // change.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRealScaleChanged(mapView, userScale);
            }
        }
    }

    public void notifyDrawStateChanged(MapView mapView, boolean drawing) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // The loop is safe against a listener removing itself, because only indices
                // already visited shift.
                mObservers.get(i).onDrawStateChanged(mapView, drawing);
            }
        }
    }
}
