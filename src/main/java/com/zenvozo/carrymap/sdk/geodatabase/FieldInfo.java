package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.IValueFormat;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;

/**
 * What the engine knows of a field of a layer's table: its value format (domain), if any.
 */
public class FieldInfo extends RCNativeObject {
    public FieldInfo(long handle) {
        super(handle);
    }

    public IValueFormat getValueFormat() {
        return (IValueFormat) Native.ObjectGet(getHandle(), "ValueFormat");
    }
}
