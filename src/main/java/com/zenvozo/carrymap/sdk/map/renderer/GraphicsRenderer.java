/*
 * Keeps graphics in an insertion-ordered map keyed by id and hands that same map object to the
 * native renderer once, at construction. put, remove and removeAll change it in place afterwards.
 * Clicks are reported through a listener that is also passed to the native object.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;

import java.util.LinkedHashMap;

/**
 * Draws graphics (a geometry with a symbol) by id; a later one with the same id replaces it.
 */
public class GraphicsRenderer extends MapRenderer {
    public interface Listener {
        void onGraphicsClick(int id);
    }

    private final LinkedHashMap<Integer, Graphics> graphics = new LinkedHashMap<>();

    public GraphicsRenderer(MapController mapController) {
        super("GraphicsRenderer", mapController);
        Native.ObjectSet(getHandle(), "Graphics", graphics);
    }

    public void setListener(Listener listener) {
        Native.ObjectSet(getHandle(), "Listener", listener);
    }

    public void put(Graphics g) {
        // An existing id keeps its place in the order and gets the new graphics.
        graphics.put(g.getId(), g);
    }

    public void remove(Graphics g) {
        // Only the id matters: any Graphics with the same id removes the entry.
        graphics.remove(g.getId());
    }

    public void removeAll() {
        graphics.clear();
    }
}
