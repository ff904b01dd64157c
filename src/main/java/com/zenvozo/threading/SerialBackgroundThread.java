package com.zenvozo.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one piece after another in the order posted.
 */
public final class SerialBackgroundThread {
    private static final SerialBackgroundThread instance = new SerialBackgroundThread();

    // A daemon thread, so pending work does not keep the process alive.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SerialBackgroundThread");
        thread.setDaemon(true);
        return thread;
    });

    private SerialBackgroundThread() {
    }

    public static SerialBackgroundThread getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
