package com.zenvozo.carrymap.sdk.view.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * The "my location" button of the map view in the same layout.
 */
public class LocationButton extends ImageButton {

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The location manager of the layout's map view; null without one.
     */
    public LocationManager getLocationManager() {
        MapView mapView = findMapView(getRootView());
        return mapView == null ? null : mapView.getLocationManager();
    }

    public ILocationProvider getLocationProvider() {
        LocationManager manager = getLocationManager();
        return manager == null ? null : manager.getLocationProvider();
    }

    /**
     * The first map view in the view's tree.
     */
    static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView mapView = findMapView(((ViewGroup) view).getChildAt(i));
                if (mapView != null) {
                    return mapView;
                }
            }
        }
        return null;
    }

    /**
     * Makes the map follow the position; without the location permission onPermissionDenied is
     * called instead.
     */
    public class ClickListener implements View.OnClickListener {

        protected void onPermissionDenied() {
        }

        @Override
        public void onClick(View view) {
            if (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied();
                return;
            }
            LocationManager manager = getLocationManager();
            if (manager != null) {
                manager.setPanMode(LocationManager.PanMode.TRACKING);
            }
        }
    }
}
