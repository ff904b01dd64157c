/*
 * Fans one sliding panel's callbacks out to several listeners, so separate parts of a screen can
 * follow the same panel.
 */
package com.zenvozo.carrymap.controls.ui.panel.event;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the panel's slide events on to every registered listener, in the order added.
 */
public class PanelGenerator {
    /**
     * The copy-on-write list lets a listener add or remove listeners during a fire call without a
     * ConcurrentModificationException. Each loop walks the snapshot taken when it began, so such
     * changes take effect from the next event.
     */
    private final CopyOnWriteArrayList<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PanelSlideListener listener) {
        // addIfAbsent keeps out duplicates, so a listener added twice is still called once per
        // event.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public void firePanelSlide(View panel, float slideOffset) {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    public void firePanelCollapsed(View panel) {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelCollapsed(panel);
        }
    }

    public void firePanelExpanded(View panel) {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelExpanded(panel);
        }
    }

    public void firePanelAnchored(View panel) {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelAnchored(panel);
        }
    }

    public void firePanelHidden(View panel) {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelHidden(panel);
        }
    }
}
