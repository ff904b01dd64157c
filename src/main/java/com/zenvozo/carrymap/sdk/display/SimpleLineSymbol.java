/*
 * Creates a native line symbol and sets its style, colour, width and join type in one step.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A line of one colour, width and dash style.
 */
public class SimpleLineSymbol extends LineSymbolEx {
    public enum Style {
        SOLID, DASH, DOT
    }

    public SimpleLineSymbol(Style style, int color, double width, JoinType joinType) {
        // Each value is set as a named property right after the native object is created; the
        // enums go over as enum objects.
        super(Native.ObjectCreate("SimpleLineSymbol"));
        Native.ObjectSet(getHandle(), "Style", style);
        Native.ObjectSet(getHandle(), "Color", color);
        Native.ObjectSet(getHandle(), "Width", width);
        Native.ObjectSet(getHandle(), "JoinType", joinType);
    }
}
