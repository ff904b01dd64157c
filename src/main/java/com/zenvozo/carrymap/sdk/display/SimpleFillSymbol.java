/*
 * Creates a native fill symbol and sets its style, colour, outline and background colour as named
 * properties.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A fill of one colour with an outline.
 */
public class SimpleFillSymbol extends Symbol {
    public enum Style {
        /**
         * Solid is the only style there is.
         */
        SOLID
    }

    public SimpleFillSymbol(Style style, int color) {
        super(Native.ObjectCreate("SimpleFillSymbol"));
        // The enum itself is handed to the native side, not its ordinal.
        Native.ObjectSet(getHandle(), "Style", style);
        Native.ObjectSet(getHandle(), "Color", color);
    }

    public void setOutlineSymbol(SimpleLineSymbol outline) {
        // Only the outline's handle is stored.
        Native.ObjectSet(getHandle(), "Outline", outline.getHandle());
    }

    public void setBackgroundColor(int color) {
        Native.ObjectSet(getHandle(), "BackgroundColor", color);
    }
}
