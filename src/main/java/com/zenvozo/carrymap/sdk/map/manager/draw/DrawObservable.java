/*
 * Each notify method holds the lock on Observable's observer list for the whole round. Because
 * registerObserver and unregisterObserver take the same lock, the list cannot change mid-round.
 * The void methods only relay their event. The boolean ones combine every listener's answer with
 * AND, so a true result means no listener refused.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

/**
 * Calls the draw listeners, newest first. A vertex edit is allowed unless a listener refuses it.
 */
public class DrawObservable extends Observable<DrawListener> {

    public void notifyStartDraw() {
        synchronized (mObservers) {
            // Counting down from the end of the list calls the most recently registered listener
            // first, since registerObserver appends to the list.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStartDraw();
            }
        }
    }

    public void notifyGeometryChanged(Geometry geometry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGeometryChanged(geometry);
            }
        }
    }

    public void notifyStopDraw(Geometry geometry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStopDraw(geometry);
            }
        }
    }

    public void notifyBeginNewPart() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onBeginNewPart();
            }
        }
    }

    public void notifyMissClick(TouchEvent touchEvent) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onMissClick(touchEvent);
            }
        }
    }

    public boolean notifyNewVertex(Geometry rawGeometry, int vertexIndex, GeoPoint point) {
        boolean allowed = true;
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // The non-short-circuit &= still asks every listener after a refusal. For example,
                // answers true, false, true give false, and all three listeners have been called.
                allowed &= mObservers.get(i).onNewVertex(rawGeometry, vertexIndex, point);
            }
        }
        return allowed;
    }

    public boolean notifyRemoveVertex(Geometry rawGeometry, int vertexIndex) {
        boolean allowed = true;
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                allowed &= mObservers.get(i).onRemoveVertex(rawGeometry, vertexIndex);
            }
        }
        return allowed;
    }

    public boolean notifyBeginMoveVertex(Geometry rawGeometry, int vertexIndex) {
        boolean allowed = true;
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                allowed &= mObservers.get(i).onBeginMoveVertex(rawGeometry, vertexIndex);
            }
        }
        return allowed;
    }
}
