/*
 * Records a location track as a Geometry inside an Android service, optionally persisting it to a
 * GeometryStorage file, and draws it on any MapViews bound to the service. onStartCommand reads
 * the track name, geometry type, notification and optional cache file from the intent, restores a
 * cached track or starts an empty WGS84 one, starts the location provider and goes foreground.
 * Accepted fixes reach locationListener, either from a bound map's PositionMover or, once the last
 * map has unbound, from the service's own provider. Each fix is appended under the service's
 * monitor; the serial background thread then refreshes every bound map's graphics on the main
 * thread and writes the track to the cache. Binder.bind and unbind switch between the two fix
 * sources, and bindMapViews is guarded by lock.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.geodatabase.GeometryStorage;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.PositionMover;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TrackService extends Service {
    private static final String TAG = TrackService.class.getName();

    /**
     * Set true in onStartCommand and false in onDestroy; it is a plain static field with no
     * synchronization.
     */
    public static boolean isRunning;

    public static final String KEY_INTENT_TRACK_NAME = TAG + ".key_intent_track_name";

    public static final String KEY_INTENT_GEOMETRY_TYPE = TAG + ".key_intent_geometry_type";

    public static final String KEY_INTENT_NOTIFICATION = TAG + ".key_intent_notification";

    public static final String KEY_INTENT_CACHE_FILE = TAG + ".key_intent_cache_file";

    /**
     * Id under which the track graphics lives in each bound map's GraphicsManager; bind, unbind,
     * the refresh in locationListener and onDestroy all look it up by this id.
     */
    private static final int GRAPHICS_ID = 2;

    /**
     * Spacing in metres between recorded fixes when the device is still or moving slowly.
     */
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    /**
     * Threshold in km/h; above it the required spacing grows with speed in getDistanceForUpdate.
     */
    private static final float MAX_WALK_SPEED = 20;

    public interface BindCallback {
        void onBindLoaded(TrackService service);
    }

    public interface UnbindCallback {
        void onUnbindLoaded(Geometry geometry);
    }

    public class Binder extends android.os.Binder {
        /**
         * A map that is already bound gets its callback at once, on the caller's thread. Otherwise
         * the graphics is built on the serial background thread, and the map is registered under
         * lock. The map's location provider is started and its mover hooked on the main thread,
         * where the callback runs last.
         */
        public void bind(final MapView mapView, final BindCallback bindCallback) {
            if (bindMapViews.containsKey(mapView)) {
                if (bindCallback != null)
                    bindCallback.onBindLoaded(TrackService.this);
                return;
            }

            final TrackManager trackManager = mapView.getTrackManager();
            final GraphicsManager graphicsManager = trackManager.getGraphicsManager();

            SerialBackgroundThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Generalized copy of the current track, or an empty polyline while there is
                    // no closed geometry yet (a new or too small polygon).
                    Geometry geometry = getGraphicsGeometry();
                    Graphics graphics = new Graphics(GRAPHICS_ID, geometry, trackManager.getSymbol());
                    graphicsManager.putGraphics(graphics);

                    synchronized (lock) {
                        bindMapViews.put(mapView, graphicsManager);
                        // Leaves background mode so the provider listener stops recording while
                        // the map's mover supplies fixes; isInBackground is still null before any
                        // unbind, so this does nothing on the first bind.
                        stopBackground();
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                LocationManager locationManager = mapView.getLocationManager();
                                locationManager.getLocationProvider().start(null, null, null);
                                LocationRenderer locationRenderer = locationManager.getLocationRenderer();
                                // The renderer may not exist yet;
                                // rendererListener.onRendererCreated then calls createMapMover
                                // once it does.
                                if (locationRenderer == null) {
                                    locationManager.addListener(rendererListener);
                                } else {
                                    createMapMover(locationRenderer);
                                }

                                if (bindCallback != null)
                                    bindCallback.onBindLoaded(TrackService.this);
                            }
                        });
                    }
                }
            });
        }
    }

    private GeometryStorage cache;
    private String trackName;
    private Notification notification;
    private Geometry geometry;
    private ILocationProvider locationProvider;
    /**
     * Drops fixes while a live renderer's PositionMover is feeding locationListener, and forwards
     * the rest only while isInBackground is true, which only startBackground sets when the last
     * map unbinds.
     */
    private LocationListener providerLocationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(final Location location, boolean enabled) {
            if (mapPositionMover != null) {
                LocationRenderer locationRenderer = mapPositionMover.getLocationRenderer();
                if (locationRenderer != null && !locationRenderer.isDispose()) {
                    return;
                }
            }
            if (isInBackground != null && isInBackground) {
                locationListener.onLocationChanged(location, enabled);
            }
        }
    };

    private final Binder binder = new Binder();
    private final Map<MapView, GraphicsManager> bindMapViews = new HashMap<>();
    private final Object lock = new Object();

    /**
     * Three states: null until the first startBackground, true while no map is bound after that,
     * false after a later bind.
     */
    private Boolean isInBackground;
    private Location lastLocation;
    /**
     * Tolerance passed to generalize in getGeneralizedGeometry, read once in onCreate.
     */
    private double epsilon = 0;
    private PositionMover mapPositionMover;

    private LocationManager.Listener rendererListener = new LocationManager.Listener() {
        @Override
        public void onChangePanMode(LocationManager.PanMode oldPanMode, LocationManager.PanMode newPanMode) {

        }

        @Override
        public void onOutsideLocation() {

        }

        @Override
        public void onRendererCreated(LocationRenderer renderer) {
            createMapMover(renderer);
        }
    };

    /**
     * Single entry point for recording: filters a fix by spacing and duplicates, appends it, then
     * refreshes the maps and the cache off the main thread.
     */
    private LocationListener locationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(final Location location, boolean enabled) {
            if (geometry == null)
                return;

            // The first fix is always taken because lastLocation starts null.
            if (lastLocation != null) {
                float distance = location.distanceTo(lastLocation);
                boolean isUpdate = distance >= getDistanceForUpdate(location);
                if (!isUpdate) {
                    return;
                }
            }

            GeoPoint geoPoint = new GeoPoint(location, geometry.getSpatialReference());
            GeoPoint lastPoint = !geometry.isEmpty() ? geometry.getPoint(geometry.getPointCount() - 1) : null;
            // Skips a fix that maps to the same point as the last vertex, for example the first
            // fix after a cached track ends there.
            if (!geometry.isEmpty() && geoPoint.equals(lastPoint))
                return;

            // Updated only for accepted fixes, so spacing is measured from the last recorded point
            // rather than the last received one.
            lastLocation = location;

            // Under the lock that getClosedGeometry reads the track with on the background thread.
            synchronized (TrackService.this) {
                geometry.addPoint(geoPoint);
            }

            SerialBackgroundThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Computed outside lock because simplify and generalize on a long track can
                    // take time.
                    Geometry graphicsGeometry = getGraphicsGeometry();
                    synchronized (lock) {
                        // A copy, as bind and unbind change the map on this thread meanwhile.
                        final Collection<GraphicsManager> managers = new ArrayList<>(bindMapViews.values());
                        // Graphics are changed on the main thread; the loop works on the copied
                        // collection, not on bindMapViews.
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                for (GraphicsManager graphicsManager : managers) {
                                    Graphics graphics = graphicsManager.getGraphics(GRAPHICS_ID);
                                    if (graphics != null) {
                                        graphics.setGeometry(graphicsGeometry);
                                        graphicsManager.invalidate();
                                    }
                                }
                            }
                        });
                    }
                    // Saves after every accepted fix; for a polygon the value written is null
                    // until simplify leaves at least four points.
                    if (cache != null) {
                        cache.put(trackName, getClosedGeometry());
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = this.getApplicationContext();
        locationProvider = new DefaultCreator().build(context, new Settings(), null);
        epsilon = GeometryStorage.getGeneralizedEpsilon();
    }

    /**
     * Required spacing for the next fix. Speed 0 or a null location gives 10 m, and 5 m/s is 18
     * km/h, at or below 20, so it also gives 10 m. At 10 m/s (36 km/h) it gives 10 × 0.0005 × 3600
     * = 18 m, the distance covered in 1.8 s. At exactly 20 km/h (about 5.56 m/s) both rules give
     * 10 m, so the result is continuous.
     */
    public float getDistanceForUpdate(Location location) {
        if (location == null)
            return MIN_DISTANCE_FOR_UPDATE;

        float speed = location.getSpeed();
        if (speed == 0)
            return MIN_DISTANCE_FOR_UPDATE;

        float kmh = speed * 3.6f;
        if (kmh <= MAX_WALK_SPEED)
            return MIN_DISTANCE_FOR_UPDATE;

        float mps = speed; // метров в секунду
        float duration = 0.5f / 1000; // 0.0005 часа (1.8 секунды)
        return mps * duration * 3600;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        trackName = intent.getStringExtra(KEY_INTENT_TRACK_NAME);
        notification = intent.getParcelableExtra(KEY_INTENT_NOTIFICATION);
        Geometry.Type geometryType = (Geometry.Type) intent.getSerializableExtra(KEY_INTENT_GEOMETRY_TYPE);

        Geometry geometry = null;
        // Without a cache file the track is neither restored nor saved; with one, a track stored
        // under the same name is reopened so new fixes extend it.
        if (intent.hasExtra(KEY_INTENT_CACHE_FILE)) {
            File file = (File) intent.getSerializableExtra(KEY_INTENT_CACHE_FILE);
            cache = new GeometryStorage(file, geometryType);
            geometry = cache.get(trackName);
        }
        if (geometry != null) {
            geometry.open();
            this.geometry = geometry;
        } else {
            this.geometry = new Geometry(geometryType, SpatialReference.wgs84());
        }

        // A static setting, written before startTrack so the provider tracks at a 3 s interval;
        // onDestroy sets it back to null.
        Settings.TrackInterval = 3 * 1000L;
        locationProvider.startTrack();
        locationProvider.requestLocation();
        locationProvider.addListener(providerLocationListener);
        isRunning = true;
        // The notification id comes from the track name, so the intent must carry a non-null name.
        startForeground(trackName.hashCode(), notification);
        // If the process is killed, the system redelivers this intent, so the same name and cache
        // file are read again and the cached track resumes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Called for a new client after onUnbind returned true; the service goes foreground again
        // with the same id and notification.
        startForeground(trackName.hashCode(), notification);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind rather than onBind for later clients.
        return true;
    }

    public String getTrackName() {
        return trackName;
    }

    /**
     * Returns a generalized copy, never the live track; it is null for a polygon that is still too
     * small.
     */
    public Geometry getGeometry() {
        return getGeneralizedGeometry();
    }

    public ILocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reverses bind on the serial background thread under lock. When the last map leaves, the
     * PositionMover is detached and background mode begins, so the provider's fixes are recorded
     * from then on. The callback gets the removed graphics' geometry on the main thread, or null
     * when the map was not bound or had no graphics.
     */
    public void unbind(MapView mapView, UnbindCallback unbindCallback) {
        if (!bindMapViews.containsKey(mapView)) {
            if (unbindCallback != null)
                unbindCallback.onUnbindLoaded(null);
            return;
        }

        SerialBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                synchronized (lock) {
                    GraphicsManager graphicsManager = bindMapViews.remove(mapView);
                    Graphics graphics = null;
                    if (graphicsManager != null) {
                        graphics = graphicsManager.removeGraphics(GRAPHICS_ID);
                    }
                    if (bindMapViews.isEmpty()) {
                        try {
                            // Errors while detaching are ignored; the finally block still enters
                            // background mode so recording goes on.
                            removeMapMover();
                        } catch (Exception error) {
                        } finally {
                            startBackground();
                        }
                    }
                    if (graphics != null) {
                        if (unbindCallback != null) {
                            final Graphics finalGraphics = graphics;
                            MainThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    unbindCallback.onUnbindLoaded(finalGraphics.getGeometry());
                                }
                            });
                        }
                        return;
                    }

                    if (unbindCallback != null) {
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                unbindCallback.onUnbindLoaded(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Seeds the map's mover with the last recorded fix, then subscribes locationListener so the
     * mover supplies fixes while the map is bound.
     */
    private void createMapMover(LocationRenderer locationRenderer) {
        mapPositionMover = locationRenderer.getPositionMover();
        if (mapPositionMover != null) {
            if (lastLocation != null) {
                mapPositionMover.setLocation(lastLocation, true);
            }
            mapPositionMover.addListener(this.locationListener);
        }
    }

    private void removeMapMover() {
        if (mapPositionMover != null) {
            mapPositionMover.removeListener(locationListener);
            mapPositionMover = null;
        }
    }

    private void startBackground() {
        isInBackground = true;
    }

    /**
     * Only acts when leaving a true background state; it asks the provider for a fresh location
     * for the newly bound map.
     */
    private void stopBackground() {
        if (isInBackground != null && isInBackground) {
            isInBackground = false;
            getLocationProvider().requestLocation();
        }
    }

    /**
     * Removes the track graphics from every bound map, leaves background mode and detaches the
     * mover, then resets TrackInterval and unsubscribes and stops the provider before dropping
     * state.
     */
    @Override
    public void onDestroy() {
        cache = null;
        trackName = null;
        try {
            // Iterates over a copy because entries are removed inside the loop.
            for (MapView mapView : new ArrayList<>(bindMapViews.keySet())) {
                GraphicsManager graphicsManager = bindMapViews.remove(mapView);
                if (graphicsManager != null) {
                    graphicsManager.removeGraphics(GRAPHICS_ID);
                }
            }
        } catch (Exception error) {
        }
        bindMapViews.clear();
        stopBackground();
        removeMapMover();
        Settings.TrackInterval = null;
        locationProvider.removeListener(providerLocationListener);
        locationProvider.stopTrack();
        locationProvider = null;
        geometry = null;
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Synchronized on the service, the same monitor locationListener holds while appending, so a
     * point is never added during the clone or simplify.
     */
    private synchronized Geometry getClosedGeometry() {
        if (this.geometry == null)
            return null;
        // Non-polygon tracks are returned as a copy, as fixes go on being added to the recorded one.
        if (this.geometry.getType() != Geometry.Type.POLYGON)
            return this.geometry.clone();
        // Polygons are simplified into a new geometry; a result with fewer than four points counts
        // as no polygon yet and yields null.
        Geometry geometry = TopologicalOperator.simplify(this.geometry);
        if (geometry == null)
            return null;
        if (geometry.getPointCount() < 4)
            return null;
        return geometry;
    }

    private Geometry getGraphicsGeometry() {
        Geometry geometry = getGeneralizedGeometry();
        if (geometry == null) {
            geometry = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        }
        return geometry;
    }

    /**
     * Clones the closed geometry and generalizes it with epsilon only when it has more than two
     * points. If generalize returns null, the ungeneralized clone is kept.
     */
    private Geometry getGeneralizedGeometry() {
        Geometry geometry = getClosedGeometry();
        if (geometry == null)
            return null;

        geometry = geometry.clone();
        if (geometry.getPointCount() > 2) {
            Geometry result = geometry.generalize(epsilon);
            if (result != null)
                geometry = result;
        }

        return geometry;
    }

    /**
     * Builds a start intent without a cache file, so the track exists only in memory.
     */
    public static Intent obtainIntent(Context context, String trackName, Geometry.Type geometryType, Notification notification) {
        return obtainIntent(context, trackName, geometryType, notification, null);
    }

    /**
     * Builds the intent that onStartCommand reads; the cache file extra is added only when a file
     * is given.
     */
    public static Intent obtainIntent(Context context, String trackName, Geometry.Type geometryType, Notification notification, File file) {
        Intent intent = new Intent(context, TrackService.class);
        intent.putExtra(KEY_INTENT_GEOMETRY_TYPE, geometryType);
        intent.putExtra(KEY_INTENT_TRACK_NAME, trackName);
        intent.putExtra(KEY_INTENT_NOTIFICATION, notification);
        if (file != null) {
            intent.putExtra(KEY_INTENT_CACHE_FILE, file);
        }
        return intent;
    }
}
