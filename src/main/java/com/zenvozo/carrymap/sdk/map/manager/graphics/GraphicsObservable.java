/*
 * Broadcasts each graphics event to every registered GraphicsListener, newest registration first,
 * while holding the lock on the observer list.
 */
package com.zenvozo.carrymap.sdk.map.manager.graphics;

import android.database.Observable;

public class GraphicsObservable extends Observable<GraphicsListener> {

    public void notifyAdded(Graphics graphics, Graphics previous) {
        synchronized (mObservers) {
            // Going from the end lets a listener unregister itself during its callback: the
            // removal shifts only entries already visited, and the lock is reentrant on the same
            // thread.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGraphicsAdded(graphics, previous);
            }
        }
    }

    public void notifyRemoved(Graphics graphics) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGraphicsRemoved(graphics);
            }
        }
    }

    public void notifyClear() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGraphicsCleared();
            }
        }
    }

    public void notifyClicked(Graphics graphics) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onGraphicsClicked(graphics);
            }
        }
    }
}
