/*
 * Passes a map view's new full extent or spatial reference to each registered StateListener. It
 * calls the last registered first and holds the observer list's lock so that registration waits.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;

public class StateObservable extends Observable<StateListener> {

    public void notifyFullExtentChanged(MapView mapView, Envelope fullExtent) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // Because the loop runs backwards, a listener may unregister itself from inside
                // its callback without the next listener being skipped.
                mObservers.get(i).onFullExtentChanged(mapView, fullExtent);
            }
        }
    }

    public void notifySpatialReferenceChanged(MapView mapView, SpatialReference spatialReference) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSpatialReferenceChanged(mapView, spatialReference);
            }
        }
    }
}
