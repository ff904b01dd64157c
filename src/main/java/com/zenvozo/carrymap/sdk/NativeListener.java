package com.zenvozo.carrymap.sdk;

/**
 * Callback the engine calls when a surface needs a new frame. It keeps the token the engine
 * returned on registration, so it can be handed back on removal.
 */
public abstract class NativeListener {
    private long token;

    public abstract void OnNeedRefresh();

    public void register(long token) {
        this.token = token;
    }

    public long unregister() {
        long t = token;
        token = 0;
        return t;
    }
}
