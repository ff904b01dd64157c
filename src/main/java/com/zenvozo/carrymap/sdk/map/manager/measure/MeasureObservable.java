/*
 * Broadcasts each measurement event to every registered MeasureListener, newest registration
 * first, while holding the observer list's lock, so registrations from other threads wait until
 * the broadcast ends.
 */
package com.zenvozo.carrymap.sdk.map.manager.measure;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

public class MeasureObservable extends Observable<MeasureListener> {

    public void notifyStartMeasure(MeasureManager.Mode mode) {
        synchronized (mObservers) {
            // Reverse order allows a listener to unregister itself here without skipping any
            // listener not yet called.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStartMeasure(mode);
            }
        }
    }

    public void notifyChangeMeasure(Geometry geometry, Calculator.Result result) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChangeMeasure(geometry, result);
            }
        }
    }

    public void notifyStopMeasure(Geometry geometry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStopMeasure(geometry);
            }
        }
    }
}
