package com.zenvozo.carrymap.sdk.map.manager.track;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.badelf.BadElfDevice;
import com.zenvozo.carrymap.gps.creators.Creator;
import com.zenvozo.carrymap.gps.creators.CreatorsFactory;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * <h2>Менеджер записи треков движения</h2>
 */
public class TrackManager extends MapManager {

    private static final String TAG = TrackManager.class.getName();
    /**
     * Ключ для сохранения состояния
     */
    private static final String KEY_BUNDLE_SYMBOL = TAG + ".key_bundle_symbol";
    /**
     * Ключ для сохранения состояния
     */
    private static final String KEY_BUNDLE_GRAPHICS_MANAGER_STATE = TAG + ".key_bundle_graphics_manager_state";
    /**
     * Ключ для сохранения состояния
     */
    private static final String KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS = TAG + ".key_bundle_location_provider_settings";
    /**
     * Ключ для сохранения состояния
     */
    private static final String KEY_BUNDLE_IS_LOCATION_TRACKED = TAG + ".key_bundle_is_location_tracked";

    /**
     * Идентификатор графики трека
     */
    private static final int GRAPHICS_ID = 1;

    /**
     * Минимальное расстояние для добавления в трек следующей точки (метры)
     */
    private static final int MIN_DISTANCE_FOR_UPDATE = 10;

    /**
     * Наблюдаемый объект событий записи трека
     */
    private final TrackObservable trackObservable;
    /**
     * Приемник широковещательных сообщений
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Поставщики данных о местоположении
     */
    private final List<ILocationProvider> locationProviders;

    /**
     * Менеджер графических объектов
     */
    private final GraphicsManager graphicsManager;

    /**
     * Стиль отображения движения
     */
    private Symbol symbol;

    /**
     * Инициализирует новый экземпляр {@link TrackManager}
     *
     * @param mapView Карта
     * @param surfaceProvider Поставщик графической поверхности
     * @param mapControllerProvider Поставщик управления картой
     */
    public TrackManager(final MapView mapView,
                        final ObjectProvider<Surface> surfaceProvider,
                        final ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        locationProviders = new ArrayList<>();
        trackObservable = new TrackObservable();

        graphicsManager = new GraphicsManager(mapView,
                surfaceProvider,
                mapControllerProvider,
                MapRenderer.Priority.TRACK);
        symbol = getDefaultSymbol();
        mapView.addRendererListener(renderListener);
        
        // Adds one provider for each creator that can build one. The Bluetooth receiver runs this
        // again on connect and disconnect.
        invalidateLocationProviders();

        // Returns at once unless graphics with GRAPHICS_ID already exist, because onBeginDraw
        // first checks isStarted.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }

        // The receiver is registered on the context here. dispose must be called to unregister it.
        registerReceiver();
    }

    /**
     * Возвращает слушатель местоположения
     *
     * @return Слушатель местоположения
     */
    public LocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Инициализирует список поставщиков данных о местоположении
     */
    private void invalidateLocationProviders() {
        // The old providers are stopped and replaced; a track that one of them recorded goes on
        // with the new ones.
        final ILocationProvider previous = getLocationProvider();
        final boolean isTracked = previous != null && previous.isTracked();
        for (ILocationProvider provider : locationProviders) {
            if (provider.isTracked()) {
                provider.stopTrack();
            }
        }
        locationProviders.clear();
        for (Creator creator : CreatorsFactory.allCreators()) {
            // Each provider gets a fresh Settings object, and the Bad Elf device is looked up
            // again for each creator.
            final ILocationProvider provider = creator.build(context, new Settings(), getBadElfDevice());
            if (provider != null) {
                locationProviders.add(provider);
            }
        }
        if (isTracked && getLocationProvider() != null) {
            getLocationProvider().startTrack(previous.getSettings());
        }
    }

    /**
     * Возвращает объект модуля BadElf
     *
     * @return Объект модуля BadElf или null, если модуль отсутствует либо отключен
     */
    private BadElfDevice getBadElfDevice() {
        // Without BLUETOOTH permission, paired devices are never scanned and providers are built
        // with no Bad Elf device.
        if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }

        final Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device == null) {
                continue;
            }
            final String deviceName = device.getName();
            if (deviceName == null) {
                continue;
            }
            // The first bonded device whose name starts with "Bad Elf" is used. Any others are
            // ignored.
            if (deviceName.startsWith("Bad Elf")) {
                return new BadElfDevice(device);
            }
        }

        return null;
    }

    /**
     * Инициализирует приемник широковещательных сообщений
     */
    private void registerReceiver() {
        // Снимаем ранее зарегистрированный приемник, чтобы не потерять ссылку на него
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }

        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any intent with an action rebuilds the providers. The filter admits only ACL
                // connect and disconnect.
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                invalidateLocationProviders();
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Возвращает стиль отображения, заданный по умолчанию
     *
     * @return Стиль отображения, заданный по умолчанию
     */
    public Symbol getDefaultSymbol() {
        // Layer order is solid line, dashed line, then two circle markers. Each call builds new
        // symbol objects.
        final MultiLayerSymbol multiLayerSymbol = new MultiLayerSymbol();
        multiLayerSymbol.addLayer(new SimpleLineSymbol(
                SimpleLineSymbol.Style.SOLID,
                getColor(R.color.track_first_line_color),
                getFloat(R.dimen.track_first_line_size),
                LineSymbolEx.JoinType.ROUND));
        multiLayerSymbol.addLayer(new SimpleLineSymbol(
                SimpleLineSymbol.Style.DASH,
                getColor(R.color.track_second_line_color),
                getFloat(R.dimen.track_second_line_size),
                LineSymbolEx.JoinType.ROUND));
        multiLayerSymbol.addLayer(new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                getColor(R.color.track_first_marker_color),
                getFloat(R.dimen.track_first_marker_size)));
        multiLayerSymbol.addLayer(new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                getColor(R.color.track_second_marker_color),
                getFloat(R.dimen.track_second_marker_size)));
        return multiLayerSymbol;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        final Bundle bundle = new Bundle();
        // The graphics manager's state is nested in its own bundle under a separate key.
        graphicsManager.onSaveInstanceState(bundle);
        outState.putBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE, bundle);

        // getLocationProvider returns null when no provider is ready; then there is none to save.
        final ILocationProvider provider = getLocationProvider();
        if (provider != null) {
            outState.putSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS, provider.getSettings());
            outState.putBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED, provider.isTracked());
        }
        outState.putSerializable(KEY_BUNDLE_SYMBOL, symbol);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        final Bundle bundle = savedInstanceState.getBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE);
        graphicsManager.onRestoreInstanceState(bundle);

        // Settings are restored before tracking restarts, so startTrack runs with them.
        final ILocationProvider provider = getLocationProvider();
        if (provider != null) {
            provider.setSettings((Settings)savedInstanceState.getSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS));
            if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED)) {
                provider.startTrack();
            }
        }
        symbol = (Symbol)savedInstanceState.getSerializable(KEY_BUNDLE_SYMBOL);

        // registerReceiver unregisters the previous receiver first, so only one stays registered.
        registerReceiver();
    }

    /**
     * Возвращает поставщик данных о местоположении
     *
     * @return Поставщик данных о местоположении
     */
    public ILocationProvider getLocationProvider() {
        // Sorts the list in place on every call, in ascending priority. The first ready provider
        // wins.
        if (locationProviders.size() > 1) {
            Collections.sort(locationProviders, new Comparator<ILocationProvider>() {
                @Override
                public int compare(ILocationProvider first, ILocationProvider second) {
                    return first.getPriority().compareTo(second.getPriority());
                }
            });
        }
        for (int i = 0; i < locationProviders.size(); i++) {
            final ILocationProvider locationProvider = locationProviders.get(i);
            if (locationProvider.isReady()) {
                return locationProvider;
            }
        }
        // Null when no provider reports ready.
        return null;
    }

    /**
     * Добавление слушателя события при записи трека
     *
     * @param listener Слушатель события при записи трека
     */
    public void addTrackListener(final TrackListener listener) {
        trackObservable.registerObserver(listener);
    }

    /**
     * Удаление слушателя события при записи трека
     *
     * @param listener Слушатель события при записи трека
     */
    public void removeTrackListener(final TrackListener listener) {
        trackObservable.unregisterObserver(listener);
    }

    /**
     * Возвращает менеджер графических объектов
     *
     * @return Менеджер графических объектов
     */
    GraphicsManager getGraphicsManager() {
        return graphicsManager;
    }

    /**
     * Возвращает стиль отображения
     *
     * @return Стиль отображения
     */
    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * Устанавливает стиль отображения
     *
     * @param symbol Стиль отображения
     */
    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
        if (isStarted()) {
            // Only existing track graphics are restyled. The stored symbol is also used by the
            // next start.
            graphicsManager.getGraphics(GRAPHICS_ID).setSymbol(symbol);
            graphicsManager.invalidate();
        }
    }

    /**
     * Возвращает флаг записи трека
     *
     * @return Флаг записи трека
     */
    public boolean isStarted() {
        // Recording state exists only as the presence of GRAPHICS_ID. Removing that graphic, as
        // onBeginDraw may do, counts as stopped.
        return graphicsManager.getGraphics(GRAPHICS_ID) != null;
    }

    /**
     * Запускает запись
     *
     * @param geometry Существующая геометрия
     */
    public void start(final Geometry geometry) {
        if (isStarted()) {
            // Calling start twice without stop throws.
            throw new IllegalStateException("TrackManager already started.");
        }

        // The given geometry becomes the track itself. New points are appended to it in its
        // spatial reference.
        final Graphics graphics = new Graphics(GRAPHICS_ID, geometry, symbol);
        graphicsManager.putGraphics(graphics);

        final ILocationProvider provider = getLocationProvider();
        if (provider != null) {
            provider.startTrack();
        }

        // If the map is already drawing, providers are checked now. Recording may be cancelled
        // immediately with a providers-not-available notice.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    /**
     * Останавливает запись
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }

        // Graphics are removed before listeners are notified, so isStarted is already false inside
        // their callbacks.
        final Graphics graphics = graphicsManager.removeGraphics(GRAPHICS_ID);

        // Stops whichever provider tracks, as the ready one may differ from the one started.
        for (ILocationProvider provider : locationProviders) {
            if (provider.isTracked()) {
                provider.stopTrack();
            }
        }

        trackObservable.notifyStopTrack(graphics.getGeometry());
    }

    /**
     * Перерисовывает геометрию
     */
    public void invalidate() {
        if (isStarted()) {
            graphicsManager.invalidate();

            trackObservable.notifyGeometryChanged(getGeometry());
        }
    }

    /**
     * Возвращает текущую геометрию, иначе - null
     *
     * @return Текущая геометрия, иначе - null
     */
    public Geometry getGeometry() {
        if (isStarted()) {
            return graphicsManager.getGraphics(GRAPHICS_ID).getGeometry();
        }

        return null;
    }

    /**
     * Освобождает ресурсы
     */
    public void dispose() {
        // Only the receiver is released. Recording and providers are left as they are.
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /** Слушает данные о геолокации и добавляет точки в трек */
    private final LocationListener locationListener = new SimpleLocationListener() {

        // Holds the last accepted point, not the last received one.
        private Location location;
        private double targetAngle = 0.0;
        private Double lastAngle;

        @Override
        public void onLocationChanged(Location location, boolean isAverageLocation) {
            if (!isStarted()) {
                return;
            }

            final Geometry geometry = getGeometry();

            double turnAngle = 0;
            // Bearing from the new fix back to the last accepted one, in degrees within -180..180.
            // From (0, 0) to (0.0001, 0.0001) it is atan2(-0.0001, -0.0001) = -135, so against a
            // stored 0 the turn is 135.
            if (this.location != null && lastAngle != null) {
                targetAngle = Math.toDegrees(Math.atan2(this.location.getLongitude() - location.getLongitude(),
                        this.location.getLatitude() - location.getLatitude()));

                turnAngle = lastAngle - targetAngle;
            }

            final GeoPoint geoPoint = new GeoPoint(location, geometry.getSpatialReference());

            final double minDistance;
            // A track started with points of its own has no accepted fix before its first one.
            if (geometry.isEmpty() || this.location == null) {
                minDistance = 0;
            } else {
                // distanceTo gives metres from the last accepted fix.
                minDistance = this.location.distanceTo(location);
            }

            // A point is accepted if it is the first or follows no accepted fix, lies more than
            // 10 m away, or lies more than 2 m away with a turn over 10 degrees. A 5 m step with a
            // 15 degree turn is added; a 5 m straight step is not.
            if (geometry.isEmpty() || this.location == null || minDistance > MIN_DISTANCE_FOR_UPDATE || (minDistance > 2 && Math.abs(turnAngle) > 10)) {
                this.location = location;
                // The bearing is stored only when a point is accepted. After the first point
                // lastAngle becomes the current targetAngle, initially 0.
                this.lastAngle = this.targetAngle;

                geometry.addPoint(geoPoint);
                graphicsManager.invalidate();

                trackObservable.notifyGeometryChanged(geometry);
            }
        }
    };

    /** Слушает события отрисовки карты */
    private final RenderListener renderListener = new RenderListener() {

        @Override
        public void onBeginDraw(final MapView mapView) {
            if (!isStarted()) {
                return;
            }

            // With providers available, listeners only hear that the track started. No ready
            // provider counts as none available.
            final ILocationProvider provider = getLocationProvider();
            if (provider != null && provider.isAvailableProviders()) {
                trackObservable.notifyStartTrack();

                return;
            }

            // Without providers, recording is dropped without the stop notice. Listeners get
            // providers-not-available and no geometry.
            graphicsManager.removeGraphics(GRAPHICS_ID);

            if (provider != null) {
                provider.stopTrack();
            }

            trackObservable.notifyProvidersNotAvailable();
        }

        @Override
        public void onEndDraw(final MapView mapView) {
            // The end of drawing stops recording, and listeners receive the final geometry.
            stop();
        }
    };

}
