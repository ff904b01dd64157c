package com.zenvozo.ade.core.dispose;

/**
 * Something that holds on to a screen and must let go of it when the screen ends.
 */
public interface IDisposable {
    boolean isDispose();

    void dispose();
}
