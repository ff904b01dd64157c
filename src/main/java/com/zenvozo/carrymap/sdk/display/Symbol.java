package com.zenvozo.carrymap.sdk.display;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * A drawing style of the engine.
 */
public class Symbol extends RCNativeObject {
    protected Symbol(long handle) {
        super(handle);
    }

    public static Symbol create(long handle) {
        return new Symbol(handle);
    }

    /**
     * A picture of the symbol drawn on a geometry of the type.
     */
    public Bitmap getThumbnail(int width, int height, Geometry.Type geometryType) {
        return Native.SymbolGetThumbnail(getHandle(), width, height, geometryType.ordinal());
    }
}
