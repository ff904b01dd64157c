package com.zenvozo.carrymap.sdk.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A cancel flag handed to long requests; its handle tells it apart.
 */
public class TrackCancel {
    private static final AtomicLong lastHandle = new AtomicLong();

    private final long handle = lastHandle.incrementAndGet();
    private volatile boolean cancelled;

    public long getHandle() {
        return handle;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isContinue() {
        return !cancelled;
    }
}
