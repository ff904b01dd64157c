/*
 * Reads and writes named properties of a native object through its handle.
 */
package com.zenvozo.carrymap.sdk.common;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Named values of a native object.
 */
public class PropertySet {
    private final long handle;

    public PropertySet(long handle) {
        this.handle = handle;
    }

    public boolean exists(String name) {
        // A property whose value is null counts as missing.
        return get(name) != null;
    }

    public Object get(String name) {
        return Native.ObjectGet(handle, name);
    }

    public void set(String name, Object value) {
        Native.ObjectSet(handle, name, value);
    }
}
