package com.zenvozo.ade.ui.screen.event.back;

/**
 * Gets back presses before the screen; returning true consumes the press.
 */
public interface OnBackListener {
    boolean onBackPressed(BackEvent event);
}
