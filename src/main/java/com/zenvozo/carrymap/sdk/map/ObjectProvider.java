package com.zenvozo.carrymap.sdk.map;

/**
 * Hands out the current instance of an object that is replaced over time.
 */
public interface ObjectProvider<T> {
    T get();
}
