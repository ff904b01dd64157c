package com.zenvozo.ade.ui.screen.event.dispatch;

import android.view.MotionEvent;

/**
 * A touch event handed on from the screen to a listener.
 */
public class DispatchEvent {
    private final MotionEvent motionEvent;

    public DispatchEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
