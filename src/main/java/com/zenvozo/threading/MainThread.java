/*
 * Posts runnables to the main looper through one shared Handler; each runs later, in post order,
 * on the main thread, never inline.
 */
package com.zenvozo.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainThread {
    private static final MainThread instance = new MainThread();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static MainThread getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
