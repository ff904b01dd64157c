package com.zenvozo.ade.ui.screen.event.dispatch;

/**
 * Receives touch events handed on by the screen; returns true when it consumed one.
 */
public interface OnDispatchListener {
    boolean onDispatch(DispatchEvent event);
}
