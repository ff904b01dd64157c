package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

import java.util.ArrayList;
import java.util.List;

/**
 * Symbols drawn one over the other, in the order added.
 */
public class MultiLayerSymbol extends Symbol {
    private final List<Symbol> layers = new ArrayList<>();

    public MultiLayerSymbol() {
        super(Native.ObjectCreate("MultiLayerSymbol"));
        Native.ObjectSet(getHandle(), "Layers", layers);
    }

    public void addLayer(Symbol symbol) {
        layers.add(symbol);
    }
}
