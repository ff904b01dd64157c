package com.zenvozo.kadastr.core.utils;

import android.graphics.Color;

import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;

/**
 * Symbols of the measure tool.
 */
public class Utils {

    private Utils() {
    }

    /**
     * A measured length: a solid red line.
     */
    public static Symbol createLineSymbol() {
        return new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.RED, 2, LineSymbolEx.JoinType.ROUND);
    }

    /**
     * A measured area: a see-through red fill with the same outline.
     */
    public static Symbol createFillSymbol() {
        SimpleFillSymbol symbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.argb(64, 255, 0, 0));
        symbol.setOutlineSymbol((SimpleLineSymbol) createLineSymbol());
        return symbol;
    }
}
