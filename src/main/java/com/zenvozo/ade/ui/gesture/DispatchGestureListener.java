package com.zenvozo.ade.ui.gesture;

import android.view.GestureDetector;

/**
 * Gesture listener for dispatched touch events; subclasses override the gestures they need.
 */
public class DispatchGestureListener extends GestureDetector.SimpleOnGestureListener {
}
