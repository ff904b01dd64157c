package com.zenvozo.carrymap.sdk.map.manager.callout;

import android.os.Bundle;
import android.view.View;

import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Keeps the callout window of a map view, of the given class and style. No caller in this program
 * opens one, so there is nothing to save.
 */
public class CalloutManager extends MapManager {
    private final Class<? extends Callout> calloutClass;
    private final int styleResId;
    private View calloutView;

    public CalloutManager(MapView mapView, Class<? extends Callout> calloutClass, int styleResId) {
        super(mapView);
        this.calloutClass = calloutClass;
        this.styleResId = styleResId;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void hideCallout() {
        if (calloutView != null) {
            mapView.removeView(calloutView);
            calloutView = null;
        }
    }
}
