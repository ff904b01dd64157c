package com.zenvozo.ade.core.dispose;

import java.util.ArrayList;

/**
 * Keeps the disposables of one screen and disposes them all when the screen is destroyed.
 */
public class DisposeHelper {
    private final ArrayList<IDisposable> items = new ArrayList<>();

    public void register(IDisposable item) {
        items.add(item);
    }

    public void unregister(IDisposable item) {
        items.remove(item);
    }

    public void dispose() {
        // A copy, because a disposable may unregister itself while being disposed.
        for (IDisposable item : new ArrayList<>(items)) {
            if (!item.isDispose()) {
                item.dispose();
            }
        }
        items.clear();
    }
}
