/*
 * Creates or wraps a native assigner that holds one symbol.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;

/**
 * Gives every feature the same symbol.
 */
public class SimpleSymbolAssigner extends SymbolAssigner {
    public SimpleSymbolAssigner() {
        super(Native.ObjectCreate("SimpleSymbolAssigner"));
    }

    SimpleSymbolAssigner(long handle) {
        super(handle);
    }

    public void setSymbol(Symbol symbol) {
        // Stores the symbol's handle in the Symbol property, which FeatureLegend reads to size its
        // legend.
        Native.ObjectSet(getHandle(), "Symbol", symbol.getHandle());
    }
}
