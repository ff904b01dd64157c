/*
 * Creates a native arrow marker and sets its length, width, colour and angle as named properties.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * An arrow marker turned by an angle.
 */
public class ArrowMarkerSymbol extends Symbol {
    public ArrowMarkerSymbol(float length, float width, int color) {
        // The native object must exist before its properties are set.
        super(Native.ObjectCreate("ArrowMarkerSymbol"));
        Native.ObjectSet(getHandle(), "Length", length);
        Native.ObjectSet(getHandle(), "Width", width);
        Native.ObjectSet(getHandle(), "Color", color);
    }

    public void setAngle(double angle) {
        // Set apart from the shape properties, so it may be changed after the symbol is created.
        Native.ObjectSet(getHandle(), "Angle", angle);
    }
}
