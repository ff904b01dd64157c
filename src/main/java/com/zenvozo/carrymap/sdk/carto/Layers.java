/*
 * Presents a native layer list as a Java collection; size, add and iteration go straight to the
 * native list, and each element comes back through Layer.create.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * The layers of a map or group, in drawing order; each is wrapped by its type.
 */
public class Layers extends AbstractCollection<Layer> {
    private final long handle;

    public Layers(long handle) {
        this.handle = handle;
    }

    @Override
    public int size() {
        // Read from the native list on each call, never cached.
        return Native.LayersGetCount(handle);
    }

    @Override
    public boolean add(Layer layer) {
        Native.LayersAdd(handle, layer.getHandle());
        // The native call's outcome is not checked; every add reports true.
        return true;
    }

    @Override
    public Iterator<Layer> iterator() {
        return new Iterator<Layer>() {
            private int index;

            @Override
            public boolean hasNext() {
                // The size is read again at each step, so layers added during iteration are
                // visited too.
                return index < size();
            }

            @Override
            public Layer next() {
                // A new wrapper is made on each visit; remove throws
                // UnsupportedOperationException, as the Iterator default does.
                return Layer.create(Native.LayersGetLayer(handle, index++));
            }
        };
    }
}
