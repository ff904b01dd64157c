/*
 * Broadcasts each track event to every registered TrackListener, newest registration first, while
 * holding the observer list's lock.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

public class TrackObservable extends Observable<TrackListener> {

    public void notifyStartTrack() {
        synchronized (mObservers) {
            // Walking from the end lets a listener unregister itself in its callback: the removal
            // shifts only entries already visited, and the lock is reentrant.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStartTrack();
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

    public void notifyStopTrack(Geometry geometry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onStopTrack(geometry);
            }
        }
    }

    public void notifyProvidersNotAvailable() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onProvidersNotAvailable();
            }
        }
    }
}
