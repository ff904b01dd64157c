package com.zenvozo.carrymap.sdk.map.manager;

import android.content.Context;
import android.os.Bundle;

import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Base of the managers a map view owns; their state goes through the view's saved state.
 */
public abstract class MapManager {
    protected final MapView mapView;
    protected final Context context;

    public MapManager(MapView mapView) {
        this.mapView = mapView;
        this.context = mapView.getContext();
    }

    public abstract void onSaveInstanceState(Bundle bundle);

    public abstract void onRestoreInstanceState(Bundle bundle);

    protected int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * A dimension resource in pixels.
     */
    protected float getFloat(int resId) {
        return context.getResources().getDimension(resId);
    }
}
