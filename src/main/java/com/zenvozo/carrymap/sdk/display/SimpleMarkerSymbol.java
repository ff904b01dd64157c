/*
 * Creates a native point marker and sets its style, colour and size as named properties.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A point marker of one shape, colour and size.
 */
public class SimpleMarkerSymbol extends Symbol {
    public enum Style {
        /**
         * Circle is the only shape there is.
         */
        CIRCLE
    }

    public SimpleMarkerSymbol(Style style, int color, float size) {
        super(Native.ObjectCreate("SimpleMarkerSymbol"));
        Native.ObjectSet(getHandle(), "Style", style);
        Native.ObjectSet(getHandle(), "Color", color);
        Native.ObjectSet(getHandle(), "Size", size);
    }
}
