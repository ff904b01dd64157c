package com.zenvozo.carrymap.sdk.map.touch;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.ClickListener;

/**
 * Turns a tap (one finger down and up within the touch slop and before a long press) into the map
 * view's ClickListener.onClick. It consumes nothing, and a repeated up event fires no second tap.
 */
public class ClickGestureHandler extends GestureHandler {
    private final MapView mapView;
    private float downX, downY;
    private boolean isTap;

    public ClickGestureHandler(MapView mapView) {
        super(0);
        this.mapView = mapView;
    }

    @Override
    public boolean onTouch(MapView view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                ClickListener listener = mapView.getClickListener();
                if (isTap && listener != null && mapView.getMapController() != null
                        && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    listener.onClick(mapView, new TouchEvent(event, mapView.getMapController().getMapState()));
                }
                isTap = false;
                break;
            default:
                // a second finger or a cancel
                isTap = false;
        }
        return false;
    }
}
