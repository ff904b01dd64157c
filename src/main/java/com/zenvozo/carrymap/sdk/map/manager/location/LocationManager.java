/*
 * Feeds each location from the device provider to the position renderer and, unless the pan mode
 * is NOTHING, recentres the map on it. The renderer exists only while the map draws: the render
 * listener creates it on begin and disposes it on end, and listeners hear of each new renderer.
 * The pan mode is the shared state. setPanMode notifies listeners and jumps to the last known
 * location, and the mode is saved to and restored from a Bundle, so restoring a saved mode also
 * triggers that jump.
 */
package com.zenvozo.carrymap.sdk.map.manager.location;

import android.location.Location;
import android.os.Bundle;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the device location provider and the renderer of the position. In TRACKING the map follows
 * the position, in NAVIGATION it also turns to the direction of travel.
 */
public class LocationManager extends MapManager {
    /**
     * The key is prefixed with the class name so it does not clash with other entries in the same
     * Bundle.
     */
    private static final String KEY_BUNDLE_PAN_MODE = LocationManager.class.getName() + ".key_bundle_pan_mode";

    public enum PanMode {
        NOTHING, TRACKING, NAVIGATION
    }

    public interface Listener {
        void onRendererCreated(LocationRenderer locationRenderer);

        /**
         * The position lies outside the map's full extent, so the map does not follow it.
         */
        void onOutsideLocation();

        void onChangePanMode(PanMode oldPanMode, PanMode newPanMode);
    }

    private final ObjectProvider<Surface> surfaceProvider;
    private final ILocationProvider locationProvider;
    /**
     * Copy-on-write, so the loops below iterate a snapshot, and a listener may add or remove
     * listeners from inside its callback.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MapController mapController;
    private LocationRenderer locationRenderer;
    private PanMode panMode = PanMode.NOTHING;
    private boolean isEnablePanOff;
    private Symbol symbol, navigateSymbol;

    private final LocationListener locationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location, boolean isAverageLocation) {
            // The renderer is null while the map does not draw; the map still follows the location
            // then.
            if (locationRenderer != null) {
                locationRenderer.getPositionMover().setLocation(location, isAverageLocation);
            }
            follow(location);
        }
    };

    /**
     * Centres the map on the location unless the pan mode is NOTHING.
     */
    private void follow(Location location) {
        if (panMode != PanMode.NOTHING && mapController != null) {
            MapState state = mapController.getMapState();
            GeoPoint point = new GeoPoint(location, state.getSpatialReference());
            Envelope extent = state.getFullExtent();
            // The bounds are inclusive. With x from 0 to 100, a point at x = 100 is followed,
            // while one at 100.5 makes listeners hear onOutsideLocation and leaves the map where
            // it is.
            if (point.x < extent.getXMin() || point.x > extent.getXMax()
                    || point.y < extent.getYMin() || point.y > extent.getYMax()) {
                for (Listener listener : listeners) {
                    listener.onOutsideLocation();
                }
                return;
            }
            // Only NAVIGATION with a bearing turns the map; TRACKING, or a fix without a bearing,
            // keeps the current rotation.
            double rotation = panMode == PanMode.NAVIGATION && location.hasBearing()
                    ? location.getBearing() : state.getRotation();
            // The current planar scale is passed back, so following moves and turns the map but
            // never changes its scale.
            mapController.setPosition(point, state.getPlanarScale(), true, rotation);
        }
    }

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            // A new renderer is made for each drawing session and announced, so listeners can
            // attach to its position mover.
            locationRenderer = new LocationRenderer(mapController);
            surfaceProvider.get().addRenderer(locationRenderer);
            for (Listener listener : listeners) {
                listener.onRendererCreated(locationRenderer);
            }
        }

        @Override
        public void onEndDraw(MapView mapView) {
            // The renderer is taken off the surface before it is disposed, and nulling it makes
            // the location listener skip it until the next begin.
            surfaceProvider.get().removeRenderer(locationRenderer);
            locationRenderer.dispose();
            locationRenderer = null;
        }
    };

    public LocationManager(MapView mapView, ObjectProvider<Surface> surfaceProvider,
                           ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapController = mapControllerProvider.get();
        locationProvider = new DefaultCreator().build(context, new Settings(), null);
        locationProvider.addListener(locationListener);
        mapView.addRendererListener(renderListener);
        // If the layers already draw, onBeginDraw is run by hand so that a renderer exists at
        // once.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    public void setMapController(MapController mapController) {
        this.mapController = mapController;
    }

    public void setEnablePanOff(boolean isEnablePanOff) {
        this.isEnablePanOff = isEnablePanOff;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public PanMode getPanMode() {
        return panMode;
    }

    public void setPanMode(PanMode panMode) {
        PanMode old = this.panMode;
        this.panMode = panMode;
        // Setting the same mode again notifies nobody and does not move the map.
        if (old != panMode) {
            for (Listener listener : listeners) {
                listener.onChangePanMode(old, panMode);
            }
            // Goes to the last known position at once.
            Location location = locationProvider.getLocation();
            // With no known location yet, the map waits for the next update.
            if (location != null) {
                follow(location);
            }
        }
    }

    public ILocationProvider getLocationProvider() {
        return locationProvider;
    }

    public LocationRenderer getLocationRenderer() {
        return locationRenderer;
    }

    /**
     * The symbol of the position, and the one shown while navigating.
     */
    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public void setNavigateSymbol(Symbol navigateSymbol) {
        this.navigateSymbol = navigateSymbol;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Enum values are Serializable, so the mode goes into the Bundle as it is.
        bundle.putSerializable(KEY_BUNDLE_PAN_MODE, panMode);
    }

    /**
     * Accepts null (nothing saved).
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null && bundle.containsKey(KEY_BUNDLE_PAN_MODE)) {
            // This goes through setPanMode, so a restored TRACKING or NAVIGATION notifies
            // listeners and moves to the last known location.
            setPanMode((PanMode) bundle.getSerializable(KEY_BUNDLE_PAN_MODE));
        }
    }
}
