/*
 * Reads a coded value domain from the engine object as two parallel arrays, Values and Names,
 * where the same index gives a code and its display name.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.IValueFormat;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;

/**
 * A field's coded values: each code has a display name.
 */
public class InplaceCodedValueDomain extends RCNativeObject implements IValueFormat {
    public InplaceCodedValueDomain(long handle) {
        super(handle);
    }

    public int getCodeCount() {
        Object[] values = (Object[]) Native.ObjectGet(getHandle(), "Values");
        // A missing Values array counts as zero codes; valid indexes run from zero to the count
        // minus one.
        return values == null ? 0 : values.length;
    }

    public String getCodeName(int index) {
        return ((String[]) Native.ObjectGet(getHandle(), "Names"))[index];
    }

    public Object getCodeValue(int index) {
        return ((Object[]) Native.ObjectGet(getHandle(), "Values"))[index];
    }
}
