package com.zenvozo.carrymap.sdk;

import java.io.Serializable;

/**
 * Owner of a native handle; dispose releases the native object once. Serializable, so that a
 * symbol can be kept in a Bundle: the handle stays valid while the process lives.
 */
public abstract class RCNativeObject implements IDisposable, Serializable {
    private final long handle;
    private boolean disposed;

    protected RCNativeObject(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    /**
     * Runs once from dispose while the handle is still valid; subclasses call super last.
     */
    protected void onDispose() {
        Native.ObjectRelease(handle);
    }

    @Override
    public synchronized void dispose() {
        if (!disposed) {
            onDispose();
            disposed = true;
        }
    }

    @Override
    public synchronized boolean isDispose() {
        return disposed;
    }
}
