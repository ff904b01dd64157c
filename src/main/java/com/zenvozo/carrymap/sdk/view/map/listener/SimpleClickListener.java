package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * A click listener that does nothing; override what is needed.
 */
public class SimpleClickListener implements ClickListener {
    @Override
    public void onClick(MapView mapView, TouchEvent event) {
    }
}
