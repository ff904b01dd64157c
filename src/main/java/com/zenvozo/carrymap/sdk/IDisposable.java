package com.zenvozo.carrymap.sdk;

/**
 * An object that holds resources until it is disposed.
 */
public interface IDisposable {
    void dispose();

    boolean isDispose();
}
