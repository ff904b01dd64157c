package com.zenvozo.carrymap.sdk.map.touch;

import android.view.MotionEvent;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapState;

/**
 * A touch on the map: the pointers' screen positions, copied from the motion event, and the map
 * state that turns them into map points.
 */
public class TouchEvent {
    private final Pointer[] pointers;

    public TouchEvent(MotionEvent event, MapState state) {
        pointers = new Pointer[event.getPointerCount()];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new Pointer(event.getX(i), event.getY(i), state);
        }
    }

    public int getPointerCount() {
        return pointers.length;
    }

    public Pointer getPointer(int index) {
        return pointers[index];
    }

    public static class Pointer {
        public final float x, y;
        private final MapState state;

        Pointer(float x, float y, MapState state) {
            this.x = x;
            this.y = y;
            this.state = state;
        }

        /**
         * The map point under the pointer, in the map's spatial reference.
         */
        public GeoPoint mapPoint() {
            return state.toMapPoint(x, y);
        }
    }
}
