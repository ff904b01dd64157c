/*
 * Holds one drawable item: an id and a geometry that are fixed at construction, and a symbol that
 * can be replaced later. It is Serializable, so its geometry and symbol must also be serializable
 * for it to be written out.
 */
package com.zenvozo.carrymap.sdk.map.manager.graphics;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.Serializable;

/**
 * A geometry drawn with a symbol, known by its id.
 */
public class Graphics implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This id is the key GraphicsRenderer stores the item under.
     */
    private final int id;
    private final Geometry geometry;
    private Symbol symbol;

    public Graphics(int id, Geometry geometry, Symbol symbol) {
        this.id = id;
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public int getId() {
        return id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }
}
