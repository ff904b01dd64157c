/*
 * Tells render listeners that a map view begins or ends drawing its layers. It calls them from the
 * last registered to the first, under the observer list's lock.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

public class RenderObservable extends Observable<RenderListener> {

    public void notifyBeginDraw(MapView mapView) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // Each callback runs on the drawing thread while the lock is held, so a slow
                // listener delays drawing.
                mObservers.get(i).onBeginDraw(mapView);
            }
        }
    }

    public void notifyEndDraw(MapView mapView) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onEndDraw(mapView);
            }
        }
    }
}
