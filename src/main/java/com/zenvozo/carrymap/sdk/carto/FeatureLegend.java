/*
 * Builds a legend for a symbol assigner by reading the assigner's native Symbol property each time
 * it is asked, so the legend follows later changes to the symbol.
 */
package com.zenvozo.carrymap.sdk.carto;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.layer.Legend;

/**
 * The legend of a symbol assigner: one unlabelled entry for its symbol.
 */
public class FeatureLegend extends Legend<Legend.Entry> {
    private final SymbolAssigner symbolAssigner;
    private final Geometry.Type geometryType;

    public FeatureLegend(SymbolAssigner symbolAssigner, Geometry.Type geometryType) {
        this.symbolAssigner = symbolAssigner;
        this.geometryType = geometryType;
    }

    @Override
    public int size() {
        // One entry when the assigner has a symbol, none otherwise.
        return Native.ObjectGet(symbolAssigner.getHandle(), "Symbol") != null ? 1 : 0;
    }

    @Override
    protected Entry getEntry(int index) {
        // The index is not used; every entry is the assigner's single symbol, wrapped anew on each
        // call.
        final Symbol symbol = Symbol.create((Long) Native.ObjectGet(symbolAssigner.getHandle(), "Symbol"));
        return new Entry() {
            @Override
            public String getLabel() {
                // The entry has no label.
                return "";
            }

            @Override
            public Bitmap getBitmap(int width, int height) {
                // Drawn for the geometry type given at construction.
                return symbol.getThumbnail(width, height, geometryType);
            }
        };
    }
}
