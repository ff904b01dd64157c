/*
 * Runs the main map screen. It builds a map view with a base map layer, the configured service
 * layers and an optional local favorites layer, and turns map taps, deep-link actions and button
 * presses into identify or search requests whose results go to the activity's sliding panel. Setup
 * runs in order: onCreate reads the intent action, onFindViews looks up views, onPostFindViews
 * opens Realm, adds layers and the base map, and onSetListeners wires the controls. The camera
 * extent is stored in onPause and read back by setInitialExtent. The pending identify and search
 * work in _identifyRequestQueue and searchTask is cancelled through cancelTasks before new work
 * and on teardown.
 */
package com.zenvozo.kadastr.ui.screen.main.main;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.gps.ErrorPresenter;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.display.ArrowMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Marker;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureListener;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.tile.AGSTileMapLayer;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.util.calculator.meters.LengthMetersCalc;
import com.zenvozo.carrymap.sdk.util.calculator.meters.SquareMetersCalc;
import com.zenvozo.carrymap.sdk.view.control.DoubleScaleBar;
import com.zenvozo.carrymap.sdk.view.control.LocationButton;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleClickListener;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.manager.ExtentManager;
import com.zenvozo.kadastr.core.manager.LayersVisibilityManager;
import com.zenvozo.kadastr.core.manager.PreferenceSettingsManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.models.identify.compounds.Extent;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.models.main.BaseMap;
import com.zenvozo.kadastr.core.models.main.FullMapService;
import com.zenvozo.kadastr.core.models.main.InitialExtent;
import com.zenvozo.kadastr.core.models.main.MainRoot;
import com.zenvozo.kadastr.core.models.main.MapService;
import com.zenvozo.kadastr.core.models.main.TileProperty;
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue;
import com.zenvozo.kadastr.core.server.tasks.LoadLocalFavoriteTaskByGeoPoint;
import com.zenvozo.kadastr.core.server.tasks.LoadLocalFavoriteTaskByQuery;
import com.zenvozo.kadastr.core.server.tasks.SearchTask;
import com.zenvozo.kadastr.core.utils.MapServiceParser;
import com.zenvozo.kadastr.core.utils.Utils;
import com.zenvozo.kadastr.login.service.AccountService;
import com.zenvozo.kadastr.ui.screen.basemap.BasemapActivity;
import com.zenvozo.kadastr.ui.screen.main.legend.favorites.FavoritesFragment;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelPager;
import com.zenvozo.kadastr.ui.screen.search.SearchFragment;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivity;
import com.zenvozo.web_utils.util.WebUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Bound to the frg_map layout through the annotation. The views found in onFindViews are
 * dereferenced without null checks by onPostFindViews and onSetListeners, so each id must exist in
 * that layout.
 */
@Layout(layoutName = "frg_map")
public class MapFragment extends Fragment<MainActivity> {

    /**
     * Код для валидации запроса на смену базовой карты
     */
    public static final int BASEMAP_REQUEST_CODE = 1;

    /**
     * Код для валидации результата старта активити смены базовой карты
     */
    public static final int BASEMAP_RESULT_CODE = 10;

    /**
     * Ключ для объекта базовой карты переданного в активити с дочернего активити
     */
    public static final String INTENT_KEY_BASEMAP = String.valueOf(MapFragment.class) + ".intent_key_basemap_url";


    /**
     * запрос разрешения для позиционирования
     */
    private static final int PERMISSION_REQUEST_CODE_PAN_LOCATION = 233;

    /**
     * ИД точки маркера активного результата выборки
     */
    private static final int MARKER_INFO_ID = Integer.MAX_VALUE - 1;
    /**
     * Target dpi in getQuality. With 96-dpi tiles and a screen capped at 326 dpi the quality is
     * (150 - 96) / (326 - 96) ≈ 0.235.
     */
    private static final double preferDpi = 150;
    private LocationButton locationButton;
    private ImageButton basemapButton;
    private ImageButton favoritesButton;
    private ImageButton menuButton;
    private ImageButton measureButton;
    private ImageButton measureTypeSwitcherButton;
    private ImageButton measureCloseButton;

    private SearchView searchView;
    private SearchFragment searchFragment;
    private MapView mapView;
    /**
     * Becomes true on the first onBeginDraw, so the renderer calls setInitialExtent only once for
     * this fragment instance. Later draws keep whatever view the user has.
     */
    private boolean isInitialExtentDrawn = false;
    /**
     * The layer object of the base map that is on the map now. setBasemapCacheLayer removes it
     * before adding a replacement. selectedBaseMap holds the chosen model instead, and that may be
     * no_basemap, which has no layer.
     */
    private MapLayer currentBasemap;
    private BaseMap selectedBaseMap;
    /**
     * Filled lazily by getMeasureManager. Read it through that method, so the calculators and the
     * listener are attached exactly once.
     */
    private MeasureManager measureManager;
    private RelativeLayout measureLayout;
    private TextView measureTitleTextView;
    private TextView measureResultTextView;
    private DoubleScaleBar scaleBar;
    private LinearLayout zoomButtons;
    /**
     * The latest identify request started by loadFeatures. cancelTasks cancels it before a new
     * tap, search or deep link starts its own, and when the panel hides or the view is destroyed.
     */
    private IdentifyRequestQueue _identifyRequestQueue;
    /**
     * The latest remote search started by searchFeatures. It is cancelled together with
     * _identifyRequestQueue in cancelTasks.
     */
    private SearchTask searchTask;
    // SearchTask holds its listener weakly, so the fragment keeps it until the result comes.
    private SearchTask.IListener searchListener;
    /**
     * Deep-link action taken from the launching intent in onCreate. It stays null when the intent
     * has no such extra, and runAction does nothing for null.
     */
    private ActionManager actionManager;
    /**
     * Working configuration cached by getMainRoot on first use. It is the source of the initial
     * extent, default base map, tile properties and GPS scale.
     */
    private MainRoot mainRoot;

    /**
     * Default Realm instance opened in onPostFindViews. Its change listener, added in
     * onSetListeners, refreshes the favorites layer.
     */
    private transient Realm _realm;
    /**
     * Null when RealmGPKGMapLayer.path is null at onPostFindViews. Both the Realm change listener
     * and setupFavoritesLayer check for null before using it.
     */
    private RealmGPKGMapLayer _favoritesLayer;
    private PreferenceSettingsManager preferenceSettingsManager;

    /**
     * Kept so that onDestroy unregisters the same receiver instance that onSetListeners registered
     * with webUtils.
     */
    private BroadcastReceiver connectionReceiver;
    private WebUtils webUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment. restoreViewVisibilitySettings reads the zoom-button and
        // scale-bar switches from it on every resume.
        preferenceSettingsManager = new PreferenceSettingsManager(getCastActivity());
        // One SearchFragment instance is reused. The search listeners check isAdded on it, so it
        // is never added twice.
        searchFragment = new SearchFragment();

        //проверка намерения
        final Intent intent = getCastActivity().getIntent();
        // The extra is cast straight to ActionManager, so whatever SplashActivity stores under
        // this key must be an ActionManager. runAction uses it after the views are set up.
        if (intent != null && intent.hasExtra(SplashActivity.KEY_INTENT_DEEP_IDENTIFY_LINK)) {
            actionManager = (ActionManager) intent.getSerializableExtra(SplashActivity.KEY_INTENT_DEEP_IDENTIFY_LINK);
        }
    }

    /**
     * @see Fragment#onFindViews()
     */
    @Override
    public void onFindViews() {
        super.onFindViews();
        DefaultCreator.UseDefault = false;

        mapView = (MapView) findViewById(R.id.frg_map_map_view);
        measureTitleTextView = (TextView) findViewById(R.id.frg_map_measure_title);
        measureResultTextView = (TextView) findViewById(R.id.frg_map_measure_result);
        searchView = (SearchView) findViewById(R.id.frg_map_search_view);
        scaleBar = (DoubleScaleBar) findViewById(R.id.frg_map_scale_bar);
        zoomButtons = (LinearLayout) findViewById(R.id.frg_map_lin_zoom_buttons);
        measureLayout = (RelativeLayout) findViewById(R.id.frg_map_measure_relative_layout);
        locationButton = (LocationButton) findViewById(R.id.frg_map_btn_location);
        basemapButton = (ImageButton) findViewById(R.id.frg_map_btn_basemap);
        favoritesButton = (ImageButton) findViewById(R.id.frg_map_favorites);
        menuButton = (ImageButton) findViewById(R.id.frg_map_menu_hamburger);
        measureButton = (ImageButton) findViewById(R.id.frg_map_measure_button);
        measureTypeSwitcherButton = (ImageButton) findViewById(R.id.frg_map_measure_switcher);
        measureCloseButton = (ImageButton) findViewById(R.id.frg_map_measure_close);
    }

    /**
     * @see Fragment#onPostFindViews(Bundle)
     */
    @Override
    public void onPostFindViews(final Bundle savedState) {
        super.onPostFindViews(savedState);

        // Scale bar and length measurement (getMeasureManager) use the same meter and kilometer
        // calculator arguments, so both show the same units.
        scaleBar.setCalculator(new LengthMetersCalc(
                0,
                R.string.length_m,
                R.string.length_km));
        //отключаем вращение
        mapView.setAllowRotation(false);
        searchView.setFocusable(false);

        //получение реалма
        _realm = Realm.getDefaultInstance();

        //получение слоя с данными из гпкг
        if(RealmGPKGMapLayer.path != null){
           // The layer path joins the static base path with "temp.gpkg" and "trackTemp". A base
           // path "/x" gives "/x/temp.gpkg/trackTemp".
           _favoritesLayer = new RealmGPKGMapLayer(String.format("%s/%s/%s", RealmGPKGMapLayer.path, "temp.gpkg", "trackTemp"));
            // update fills the layer from the current Realm data before the layer is added to the
            // map. The change listener later calls the same update on each Realm change.
            _favoritesLayer.update(_realm);
            mapView.addLayer(_favoritesLayer);

        }



        //подключение слоя с избранным
        setupFavoritesLayer();

        //Первый вход.
        if (((Application) getApplicationContext()).isFirstRun() &&
                getLocationProvider() != null) {
            // On the first run the provider is started once. A result with a location zooms there
            // through tryZoomToGeoPosition. A result without one animates the camera to the
            // configured initial extent.
            getLocationProvider().start(getCastActivity(), this, (result, isLast) -> {
                if (result.getLocation() != null) {
                    tryZoomToGeoPosition();
                } else {
                    final InitialExtent ext = getMainRoot().getKadastrru().getInitialExtent();
                    // Envelope from the configured initial extent, using the latest WKID of its
                    // spatial reference. The same construction is used in setInitialExtent.
                    final Envelope env = new Envelope(
                            ext.getXmin(),
                            ext.getYmin(),
                            ext.getXmax(),
                            ext.getYmax(),
                            new SpatialReference(ext.getSpatialReference().getLatestWkid())
                    );

                    mapView.setMapCamera(new MapCamera(env).animate(), false);
                }
                // The callback returns true for each result except the last one.
                return !isLast;
            });
        }
        // A base map saved by onActivityResult takes priority over the configured default.
        BaseMap lastBaseMap = ExtentManager.getLastBasemap();
        if (lastBaseMap == null) {
            lastBaseMap = getMainRoot().getKadastrru().getDefaultBaseMap();
        }

        // The base map is added before setDefaultMapViewSettings runs addLayers. It gets priority
        // 0, while the service layers take their priority from their configured order.
        this.setBaseMap(lastBaseMap);
        setDefaultMapViewSettings();
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        //обработчик обновления слоя с избраным
        _realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                //обновление слоя с избранным
                if (_favoritesLayer == null)
                    return;
                if (!_favoritesLayer.update(element))
                    return;
                mapView.invalidate(_favoritesLayer);
            }
        });

        getCastActivity().getPanelHelper().addSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Runs only while the slide offset is zero or less. The margin puts the base map
                // button just above the panel's top edge.
                if (slideOffset <= 0) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) basemapButton.getLayoutParams();
                    // The margin is the screen height minus the panel's y and minus the status
                    // bar. With a screen of 1920 px, a panel at y 1500 and a status bar of 72, the
                    // margin is 1920 - 1500 - 72 = 348 px.
                    params.bottomMargin = (getResources().getDisplayMetrics().heightPixels - (int) panel.getY()) - UiUtils.getStatusBarHeight();
                    basemapButton.setLayoutParams(params);
                }
            }

            @Override
            public void onPanelHidden(View panel) {
                // Hiding the panel cancels pending identify and search work, since the panel is
                // where their results are shown.
                cancelTasks();
            }

            @Override
            public void onPanelBeforeHidden(View view) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {

            }
        });
        // A tap opens the search fragment only when it is not yet attached. commitNow runs the
        // transaction right away, so isAdded is already true for the focus listener that may fire
        // next.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchFragment.isAdded()) {
                    Bundle bundle = new Bundle();
                    getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_search", bundle);
                    getCastActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.act_main_help_fragment, searchFragment, SearchFragment.class.toString()).commitNow();
                    searchView.clearFocus();
                }
            }
        });
        // Same guard as the click listener above, because focusing the query field also opens
        // search. Exceptions from the transaction are swallowed here, unlike in the click
        // listener.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!searchFragment.isAdded()) {
                        Bundle bundle = new Bundle();
                        getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_search", bundle);
                        getCastActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.act_main_help_fragment, searchFragment, SearchFragment.class.toString()).commitNow();
                    }

                } catch (Exception ex) {
                }
            }
        });
        // Sends the current selectedBaseMap, so the chooser knows what is selected now. The chosen
        // base map comes back through onActivityResult.
        basemapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_basemap", bundle);
                Intent baseMapsIntent = new Intent(getCastActivity(), BasemapActivity.class);
                baseMapsIntent.putExtra(INTENT_KEY_BASEMAP, selectedBaseMap);
                startActivityForResult(baseMapsIntent, BASEMAP_REQUEST_CODE);
            }
        });

        mapView.addLayerListener(new LayerListener() {
            @Override
            public void onConflict(MapView view, MapView.Conflict conflict) {

            }

            @Override
            public void onLoaded(MapView view, MapLayer mapLayer, boolean isOpen) {

            }

            @Override
            public void onAdded(MapView view, MapLayer mapLayer) {


            }

            @Override
            public void onRemoved(MapView view, MapLayer mapLayer) {

            }

            @Override
            public void onReinit(MapView view) {

            }
        });
        mapView.addRendererListener(new RenderListener() {
            @Override
            public void onBeginDraw(MapView view) {
                // At the start of every draw, compression is turned off. The saved or initial
                // extent is applied at the first draw only, so a later one keeps the user's view.
                view.setCompressionEnabled(false);
                if (!isInitialExtentDrawn) {
                    isInitialExtentDrawn = true;
                    setInitialExtent();
                }
            }

            @Override
            public void onEndDraw(MapView view) {

            }
        });

        // Logs an analytics event, then opens the navigation drawer from the end side.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Анлайтикс
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_menu", bundle);
                getCastActivity().getDrawerHelper().getDrawerLayout().openDrawer(Gravity.END);
            }
        });



        webUtils = new WebUtils(getContext());
        // On a connectivity broadcast, every layer that is neither disposed nor loaded gets load
        // called again. Layers that failed while offline can then fetch again.
        webUtils.registerConnectionListener(connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (final MapLayer mapLayer : mapView.getLayers()) {
                    if (!mapLayer.isDispose()) {
                        if (!mapLayer.isLoad()) {
                            mapLayer.load();
                        }
                    }
                }
            }
        });
        mapView.setClickListener(new SimpleClickListener() {
            @Override
            public void onClick(MapView view, TouchEvent e) {
                // Only single-finger taps identify, and only while no measurement is running.
                // During a measurement the taps belong to the MeasureManager.
                if ((e.getPointerCount() == 1) && !getMeasureManager().isStarted()) {
                    // The tapped map point is converted to WGS84, so the marker, the logged
                    // lon/lat (x, y) and the identify requests all use geographic coordinates.
                    GeoPoint mapPt = e.getPointer(0).mapPoint().castToProjection(SpatialReference.wgs84());
                    // All graphics are cleared first, so only the pin of the newest tap stays on
                    // the map.
                    view.getGraphicsManager().clear();
                    putMarker(MARKER_INFO_ID, mapPt);

                    Bundle bundle = new Bundle();
                    bundle.putDouble("lon", mapPt.x);
                    bundle.putDouble("lat", mapPt.y);

                    getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_map", bundle);
                    loadFeatures(mapPt);
                }
            }
        });
        // onClick starts the provider again each time. A result that ErrorPresenter can present is
        // only shown as an error. Any other result switches the location manager to TRACKING pan
        // mode.
        locationButton.setOnClickListener(locationButton.new ClickListener() {
            @Override
            protected void onPermissionDenied() {
                //If no permossion
            }

            @Override
            public void onClick(View v) {
                final ILocationProvider provider = getLocationProvider();
                // No provider means there is no map view or no location manager yet, and the tap
                // does nothing.
                if (provider == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_my_location", bundle);

                provider.start(getCastActivity(), MapFragment.this, (result, isLast) -> {
                    if (new ErrorPresenter(getContext()).tryPresentError(result)) {
                        return !isLast;
                    }
                    mapView.getLocationManager().setPanMode(LocationManager.PanMode.TRACKING);
                    return !isLast;

                });

            }
        });
        // Toggles measurement. Starting always begins in LENGTH mode with the line symbol. A
        // failure to set the symbol is ignored and the measurement starts anyway.
        measureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MeasureManager measure = getMeasureManager();
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_measure", bundle);
                if (!measure.isStarted()) {
                    try {
                        measure.setSymbol(Utils.createLineSymbol());
                    } catch (Exception ex) {
                    }
                    measure.start(MeasureManager.Mode.LENGTH);
                } else {
                    measure.stop();
                }


            }
        });
        // Opens the favorites list in the same container as search, then closes the drawer at the
        // end side in case it is open.
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("main_window_click_favorites", bundle);
                getCastActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.act_main_help_fragment, new FavoritesFragment(), SearchFragment.class.toString()).commit();

                getCastActivity().getDrawerHelper().getDrawerLayout().closeDrawer(Gravity.END);
            }
        });
        // Swaps the geometry being measured. A polyline becomes a polygon with the fill symbol and
        // the area icon. A polygon or empty geometry becomes a polyline with the line symbol and
        // the length icon. Any other type does nothing.
        measureTypeSwitcherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MeasureManager measure = getMeasureManager();
                final Geometry.Type markerType = measure.getGeometry().getType();
                if (markerType == Geometry.Type.POLYLINE) {
                    measure.setSymbol(Utils.createFillSymbol());
                    measureTypeSwitcherButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_square));
                    // The symbol is set before resetGeometryType, so the switched geometry is
                    // drawn with the matching style.
                    measure.resetGeometryType(Geometry.Type.POLYGON);
                    Bundle bundle = new Bundle();
                    getCastActivity().getFirebaseAnalytics().logEvent("measure_area", bundle);
                } else if (markerType == Geometry.Type.POLYGON || markerType == Geometry.Type.EMPTY) {
                    measure.setSymbol(Utils.createLineSymbol());
                    measureTypeSwitcherButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_length));
                    measure.resetGeometryType(Geometry.Type.POLYLINE);

                    Bundle bundle = new Bundle();
                    getCastActivity().getFirebaseAnalytics().logEvent("measure_line", bundle);
                }
            }
        });
        // The switcher is hidden first. stop then triggers onStopMeasure, which restores the rest
        // of the toolbar.
        measureCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureTypeSwitcherButton.setVisibility(View.GONE);
                getMeasureManager().stop();
            }
        });
        // A long press copies the shown measurement text, with its unit, to the clipboard. When no
        // clipboard service is returned, nothing is copied and no toast is shown.
        measureResultTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) ADE.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("", measureResultTextView.getText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ADE.getContext(), R.string.value_copied, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed, so other handlers of the view
                // still receive it.
                return false;
            }
        });
    }

    private void loadFavorites() {
        Realm realm = Realm.getDefaultInstance();
        realm.where(FavoriteItem.class).findAll();
    }


    /**
     * Pending tasks are cancelled before the base class tears the view down, so their callbacks no
     * longer refer to a live panel for this view.
     */
    @Override
    public void onDestroyView() {
        cancelTasks();
        super.onDestroyView();
    }

    /**
     * Matches the registration in onSetListeners. webUtils is created there, so this assumes
     * onSetListeners has run.
     */
    @Override
    public void onDestroy() {
        webUtils.unRegisterConnectionListener(connectionReceiver);
        super.onDestroy();
    }

    /**
     * img_pushpin is cast to BitmapDrawable, so the resource must be a bitmap drawable. The marker
     * is registered under pointId in the map's graphics manager.
     */
    public void putMarker(final int pointId, final GeoPoint gPoint) {
        final Bitmap bmp = ((BitmapDrawable) getDrawable(R.drawable.img_pushpin)).getBitmap();
        mapView.getGraphicsManager().putGraphics(new Marker(pointId, gPoint, bmp));
    }


    /**
     * Either field may be null before the first request, so each is checked. The cancelled objects
     * stay in the fields until the next request replaces them.
     */
    private void cancelTasks() {
        if (_identifyRequestQueue != null) {
            _identifyRequestQueue.cancel();
        }
        if(searchTask != null){
            searchTask.cancel();
        }
    }

    /**
     * Загрузить информацию по участкам в "pt"
     *
     * @param pt - точка на карте.
     */
    public void loadFeatures(final GeoPoint pt) {
        // Work from an earlier tap is cancelled first, so only this point's results feed the
        // panel.
        cancelTasks();

        try {
            final PanelPager panel = getCastActivity().showPanel();
            // The current planar scale is passed to both tasks along with the point, so the
            // identify accounts for the zoom level of the tap.
            double scale = mapView.getMapState().getPlanarScale();

            // Looks up locally saved favorites at the point. It reports to the panel with the flag
            // true, while the remote queue below reports with false, and both go to the same panel
            // instance.
            final LoadLocalFavoriteTaskByGeoPoint localFavoriteTask = new LoadLocalFavoriteTaskByGeoPoint(getCastActivity(), pt, scale) {
                @Override
                protected void onFinished(Result<ArrayList<FeatureResultModel>> result) {
                    super.onFinished(result);
                    try {
                        panel.onIdentify(result, pt, true);
                    } catch (Exception ex) {
                        // disposed
                    }
                }
            };
            localFavoriteTask.execute();
            // The remote identify is stored in the field so cancelTasks can stop it. Errors while
            // posting to a panel that is already gone are caught and ignored.
            _identifyRequestQueue = new IdentifyRequestQueue(pt, scale,
                    new IdentifyRequestQueue.IListener() {
                        @Override
                        public void onLoad(Result<ArrayList<FeatureResultModel>> result) {
                            try {
                                panel.onIdentify(result, pt, false);
                            } catch (Exception ex) {
                                Log.d("", "");
                                // disposed
                            }
                        }
                    });
            _identifyRequestQueue.execute();

        } catch (Exception ex) {
            // disposed
        }
    }




    /**
     * Fetches SettingsManager.getWorkingMain once and returns the cached object afterwards. A
     * later change of the working configuration is not picked up by this fragment.
     */
    private MainRoot getMainRoot(){
        if(mainRoot == null) {
            mainRoot = SettingsManager.getWorkingMain();
        }

        return mainRoot;
    }

    /**
     * Установить слой базовой карты
     *
     * @param baseMap новая базовая карта.
     */
    public void setBaseMap(final BaseMap baseMap) {
        // The model is recorded before any layer work, so getSelectedBaseMap and the base map
        // button reflect the new choice even for no_basemap.
        this.selectedBaseMap = baseMap;
        if (baseMap.getId().equals("no_basemap")) {
            // For "no_basemap" only the layer is removed from the map. selectedBaseMap still
            // records the choice, so BasemapActivity sees "none" as selected.
            mapView.removeLayer(currentBasemap);
        } else if ("tiled".equals(baseMap.getType().toLowerCase())) {
            setBasemapCacheLayer(baseMap);
        } else {
            setBasemapCacheLayer(baseMap);
        }
    }


    /*Инициализация базового слоя с избранным*/
    public void setupFavoritesLayer(){
        // Applies the visibility stored under the "favorites" key. The method returns without
        // effect when no favorites layer exists.
        RealmGPKGMapLayer favoritesLayer = _favoritesLayer;
        if(favoritesLayer == null)
            return;
        favoritesLayer.setVisible(LayersVisibilityManager.get("favorites"));
    }


    /**
     * setInitialExtent places the camera before the layers are added. The first onBeginDraw calls
     * it once more through isInitialExtentDrawn.
     */
    private void setDefaultMapViewSettings() {
        setInitialExtent();
        // Any deep-link action from the launching intent runs once the fragments are up, as
        // showing the panel runs a fragment transaction.
        mapView.post(() -> runAction(actionManager, null));

        //Добавление слоёв
        mapView.setCompressionEnabled(false);
        // Service layers are added after the base map, which setBaseMap has already placed with
        // priority 0.
        addLayers();
        restoreViewVisibilitySettings();
        basemapButton.setVisibility(View.VISIBLE);
        measureButton.setVisibility(View.VISIBLE);
        // The navigation arrow symbol is set here and again in onResume when a provider exists.
        getMapView().getLocationManager().setNavigateSymbol(getDefaultNavigateSymbol());

    }

    /**
     * @param baseMap базаовая карта с тайлами
     */
    public void setBasemapCacheLayer(final BaseMap baseMap) {
        // All three base map kinds share the application tile grid from the configuration. The old
        // layer is removed before the new one is built.
        final TileProperty tileProperty = getMainRoot().getKadastrru().getTileProperty();
        if (currentBasemap != null) {
            mapView.removeLayer(currentBasemap);
        }

        final ArrayList<Double> scales = tileProperty.getTileInfo().getScales();
        int lifeTimeBase;

        // The cache lifetime comes from the service URL. When it is 0 the default 7 * 24 * 60 * 60
        // = 604800 is used.
        lifeTimeBase = MapServiceParser.getServiceLifeTime(baseMap.getUrl());
        if (lifeTimeBase == 0) {
            //Default
            lifeTimeBase = 7 * 24 * 60 * 60;
        }
        // Header sets are parsed from the base map's own header fields, unlike createCacheLayer,
        // which uses the global custom and additional headers.
        final AGS.CustomHTTPHeaders headers = new AGS.CustomHTTPHeaders();
        headers.beforeConnect = MapServiceParser.getHeaders(baseMap.getHttpHeaders());
        headers.afterConnect = MapServiceParser.getHeaders(baseMap.getAdditionalHttpHeaders());


        final MapLayer newLayer;
        // The type is lowercased before comparing, so "Mixed", "MIXED" and "mixed" all select the
        // image layer.
        if ("mixed".equals(baseMap.getType().toLowerCase())) {
            final ToTileServiceParameters imageServParams = new ToTileServiceParameters();
            imageServParams.setDpi(tileProperty.getTileInfo().getDpi());
            imageServParams.setTileSize(tileProperty.getSize());

            // The origin of the tile grid is built in the best WKID of the configured tile spatial
            // reference.
            final SpatialReference sr = new SpatialReference(tileProperty.getTileInfo().getSpatialReference().getBestWkid());
            final GeoPoint origin = new GeoPoint(
                    tileProperty.getTileInfo().getOrigin().getX(),
                    tileProperty.getTileInfo().getOrigin().getY(),
                    sr
            );
            imageServParams.setOrigin(origin);
            imageServParams.getScales().addAll(scales);

            final TileServiceRenderingParameters imageRenderParams = new TileServiceRenderingParameters();
            // The quality depends on the dpi of the tile grid and on the screen. Tiles of 96 dpi
            // on a 326-dpi screen give (150 - 96) / (326 - 96) ≈ 0.235.
            imageRenderParams.setQuality(getQuality(tileProperty.getTileInfo().getDpi()));
            imageRenderParams.setReleaseBackground(true);
            imageRenderParams.setFadeinAnimation(false);

            //SatCache
            newLayer = new AGSImageMapLayer(
                    baseMap.getUrl(),
                    imageServParams,
                    imageRenderParams,
                    lifeTimeBase
            );


        } else if ("tiled".equals(baseMap.getType().toLowerCase())) {
            // Tiled base maps keep their background, request it, and use a quality computed for
            // 96-dpi tiles.
            final TileServiceRenderingParameters tileRenderParams = new TileServiceRenderingParameters();
            tileRenderParams.setReleaseBackground(false);
            tileRenderParams.setRequestBackground(true);
            tileRenderParams.setQuality(getQuality(96));

            newLayer = new AGSTileMapLayer(baseMap.getUrl(), tileRenderParams, lifeTimeBase);


        } else {
            final TileServiceRenderingParameters osmRenderParams = new TileServiceRenderingParameters();
            osmRenderParams.setReleaseBackground(false);
            osmRenderParams.setRequestBackground(true);
            osmRenderParams.setQuality(getQuality(96));
            // Any type other than mixed or tiled falls back to OpenStreetMap tiles from
            // tile.openstreetmap.org, using the same cache lifetime.
            newLayer = new OsmMapLayer("tile.openstreetmap.org", osmRenderParams, lifeTimeBase);
        }
        //Применение заголовков
        ((AGS.ICustomHeadersSupport) newLayer).setCustomHeaders(headers);
        // The new layer becomes currentBasemap with priority 0, so the next call removes exactly
        // this layer.
        currentBasemap = newLayer;
        currentBasemap.setPriority(0);
        mapView.addLayer(currentBasemap);
    }


    /**
     * Установить начальную обл. зрения
     */
    private void setInitialExtent() {
        // Prefers the extent saved by onPause. Otherwise it tries the current GPS fix, and after
        // that the configured initial extent.
        final InitialExtent initialExtent = getMainRoot().getKadastrru().getInitialExtent();

        final Extent lastExtent = ExtentManager.getLastExtent();
        if (lastExtent != null) {
            // The saved coordinates are paired with the WKID of the configured initial extent. The
            // saved Extent carries no spatial reference of its own.
            final Envelope env = new Envelope(
                    lastExtent.getXmin(),
                    lastExtent.getYmin(),
                    lastExtent.getXmax(),
                    lastExtent.getYmax(),
                    new SpatialReference(initialExtent.getSpatialReference().getLatestWkid())
            );

            mapView.setMapCamera(new MapCamera(env), false);
        } else {
            // Used only when no extent has been saved. When it returns true, the camera is already
            // moving to the fix and the configured extent is skipped.
            final boolean isSetGpsPosition = tryZoomToGeoPosition();
            if (!isSetGpsPosition && initialExtent != null) {
                final Envelope env = new Envelope(
                        initialExtent.getXmin(),
                        initialExtent.getYmin(),
                        initialExtent.getXmax(),
                        initialExtent.getYmax(),
                        new SpatialReference(initialExtent.getSpatialReference().getLatestWkid())
                );
                mapView.setMapCamera(new MapCamera(env), false);
            }
        }
    }

    /**
     * Does nothing for a null action. The type is passed on to searchFeatures only. The call from
     * setDefaultMapViewSettings passes null for it.
     */
    public void runAction(final ActionManager action, final CadastreType type) {
        if (action != null) {

            switch (action.getActionType()) {
                case IDENTIFY:
                    final CadastreFeature cadastreFeature = action.getFeature();
                    // A deep link that carries the feature itself is shown straight away as a
                    // one-item result list with no point. A link that carries only the cadastral
                    // number runs a search instead.
                    if (cadastreFeature != null) {
                        cancelTasks();
                        mapView.getGraphicsManager().clear();
                        final PanelPager panel = getCastActivity().showPanel();
                        final LoadFeaturesResult result = new LoadFeaturesResult();
                        result.setFeature(cadastreFeature);
                        final ArrayList list = new ArrayList<>();
                        list.add(result);
                        try {
                            // The result list is raw-typed and holds a LoadFeaturesResult. Passing
                            // null as the point means the panel receives no map location for this
                            // result.
                            panel.onIdentify(new Result<ArrayList<FeatureResultModel>>(list), null, false);
                        } catch (Exception ex) {
                            // disposed
                        }

                    } else {
                        searchFeatures(action.getCadastreNumber(), type);
                    }
                    break;
                case AUTHORIZE:
                    // Authorization sends the code from the link to AccountService, and the
                    // activity's login presenter receives the outcome.
                    final AccountService service = new AccountService();
                    service.setOutput(getCastActivity().getLoginResultPresenter());
                    service.authorize(action.getAuthCode());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Получить менеджер измерений
     *
     * @return - менеджер измерений
     */
    private MeasureManager getMeasureManager() {
        // Built once from the map view's manager. Later calls return the cached instance without
        // attaching the calculators or the listener again.
        if (measureManager != null) {
            return measureManager;
        }
        measureManager = mapView.getMeasureManager();
        // Length and area calculators are set with the same first argument and meter/kilometer
        // unit resources as the scale bar.
        measureManager.setLengthCalculator(new LengthMetersCalc(
                0,
                R.string.length_m,
                R.string.length_km));

        measureManager.setSquareCalculator(new SquareMetersCalc(
                0,
                R.string.area_m2,
                R.string.area_km2));

        // The listener switches the toolbar between measuring mode, where the result panel and
        // type switcher show and menu and favorites hide, and normal mode.
        measureManager.addMeasureListener(new MeasureListener() {
            @Override
            public void onStartMeasure(MeasureManager.Mode mode) {

                measureButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_enabled));
                measureTypeSwitcherButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_length));
                measureTypeSwitcherButton.setVisibility(View.VISIBLE);
                favoritesButton.setVisibility(View.INVISIBLE);
                measureLayout.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
            }

            @Override
            public void onChangeMeasure(Geometry geometry, Calculator.Result result) {
                if (geometry.getType() == Geometry.Type.POLYLINE) {
                    measureTitleTextView.setText(ADE.getString(R.string.length));
                    // Locale.FRANCE groups digits with a space and uses a comma as the decimal
                    // separator, so 1234.5 with the kilometer unit shows as "1 234,5" followed by
                    // the unit string.
                    measureResultTextView.setText(
                            NumberFormat.getNumberInstance(Locale.FRANCE).format(result.measure) + " " +
                                    getString(result.unitsResId));
                } else {
                    measureTitleTextView.setText(ADE.getString(R.string.area));
                    measureResultTextView.setText(
                            NumberFormat.getNumberInstance(Locale.FRANCE).format(result.measure) + " " +
                                    getString(result.unitsResId));
                }
            }

            @Override
            public void onStopMeasure(Geometry geometry) {
                measureLayout.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
                measureButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure));
                measureTypeSwitcherButton.setVisibility(View.INVISIBLE);
                measureTypeSwitcherButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_length));
                // The line symbol is restored when measuring stops, so the next start draws a line
                // again even if the last session ended in polygon mode.
                getMeasureManager().setSymbol(Utils.createLineSymbol());
                Bundle bundle = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("measure_close", bundle);
                favoritesButton.setVisibility(View.VISIBLE);
                // The activity is told after the UI has been reset, so it sees the normal toolbar
                // state.
                getCastActivity().getEventsHandler().onMeasureDidClose();
            }
        });

        return measureManager;
    }


    /**
     * Добавить все сервисы
     */
    private void addLayers() {
        // Each unique service from the parser becomes a layer through createCacheLayer. A null
        // result, for a hidden, empty or unsupported service, is skipped.
        final ArrayList<MapService> services = MapServiceParser.getUniqueMapServices();
        for (int i = 0; i < services.size(); i++) {
            final MapLayer newLayer = createCacheLayer(services.get(i));
            if (newLayer != null) {
                mapView.addLayer(newLayer);
            }
        }
    }

    /**
     * Восстановить видимость кнопок масштабирования и линейки масштаба в соответствии с сохраненными настройками
     */
    private void restoreViewVisibilitySettings() {
        // Applied on setup and on each resume, so changes made in settings take effect when the
        // user returns.
        if (!preferenceSettingsManager.isShowZoomButtons()) {
            zoomButtons.setVisibility(View.GONE);
        } else {
            zoomButtons.setVisibility(View.VISIBLE);
        }
        if (!preferenceSettingsManager.isShowScale()) {
            // A hidden scale bar has fading turned off, and a visible one has it turned on.
            scaleBar.setVisibility(View.GONE);
            scaleBar.setShouldFade(false);
        } else {
            scaleBar.setVisibility(View.VISIBLE);
            scaleBar.setShouldFade(true);
        }
    }

    /**
     * Получить карту
     *
     * @return - карта
     */
    public MapView getMapView() {
        return mapView;
    }


    /**
     * Two arrows point at 90 degrees, a larger outline arrow added before the colored arrow. Sizes
     * and colors come from resources.
     */
    private static Symbol getDefaultNavigateSymbol() {
        final ArrowMarkerSymbol outlineSymbol = new ArrowMarkerSymbol(
                ADE.getFloat(R.dimen.nav_symbol_outline_len),
                ADE.getFloat(R.dimen.nav_symbol_outline_width),
                ADE.getColor(R.color.nav_symbol_outline)
        );
        outlineSymbol.setAngle(90.);

        final ArrowMarkerSymbol arrowSymbol = new ArrowMarkerSymbol(
                ADE.getFloat(R.dimen.nav_symbol_len),
                ADE.getFloat(R.dimen.nav_symbol_width),
                ADE.getColor(R.color.nav_symbol)
        );
        arrowSymbol.setAngle(90.);

        final MultiLayerSymbol multi = new MultiLayerSymbol();
        multi.addLayer(outlineSymbol);
        multi.addLayer(arrowSymbol);
        return multi;
    }

    /**
     * The screen dpi is capped at 326 before use. With 150-dpi preference, 96-dpi tiles and a
     * 160-dpi screen the result is (150 - 96) / (160 - 96) ≈ 0.84. With a 480-dpi screen the cap
     * gives ≈ 0.235.
     */
    private static double getQuality(double tileDpi) {
        double displayDpi = ADE.getContext().getResources().getDisplayMetrics().densityDpi;
        double maxDpi = 326;
        double dpi = Math.min(maxDpi, displayDpi);

        return (preferDpi - tileDpi) / (dpi - tileDpi);
    }

    /**
     * Works like loadFeatures but by query: earlier work is cancelled, graphics are cleared, local
     * favorites report with true and the remote search reports with false, both with a null point.
     */
    private void searchFeatures(final String query, final CadastreType type) {
        cancelTasks();
        try {
            mapView.getGraphicsManager().clear();
            final PanelPager panel = getCastActivity().showPanel();
            final LoadLocalFavoriteTaskByQuery localFavoriteTask = new LoadLocalFavoriteTaskByQuery(getCastActivity(), query) {
                @Override
                protected void onFinished(Result<ArrayList<FeatureResultModel>> result) {
                    super.onFinished(result);
                    try {

                        panel.onIdentify(result, null, true);
                    } catch (Exception ex) {
                        // disposed
                    }
                }
            };
            localFavoriteTask.execute();
            // The listener is also stored in searchListener, as the comment on that field
            // requires.
            searchTask = new SearchTask(searchListener = new SearchTask.IListener() {
                @Override
                public void onPostExecute(Result<ArrayList<FeatureResultModel>> result) {
                    try {
                        panel.onIdentify(result, null, false);
                    } catch (Exception ex) {
                        // disposed
                    }
                }
            });
            searchTask.execute(query, type, 0);
        } catch (Exception ex) {
            // disposed
        }
    }

    /**
     * Returns null for a mixed service without visible layer IDs, for a tiled service hidden in
     * LayersVisibilityManager, and for any other type. Callers must therefore handle null.
     */
    public MapLayer createCacheLayer(final MapService activeService) {

        final TileProperty tileProperty = getMainRoot().getKadastrru().getTileProperty();
        // The parsed service includes all visible layer IDs. Those IDs decide whether a mixed
        // service is drawn at all.
        final FullMapService fsMap = MapServiceParser.generateMapServiceWithAllVisibleIds(activeService);
        MapLayer newLayer = null;
        int lifeTime = MapServiceParser.getServiceLifeTime(fsMap.getMapServiceUrl());
        final AGS.CustomHTTPHeaders headers = new AGS.CustomHTTPHeaders();
        // Service layers use the global custom and additional headers, not per-service ones.
        headers.beforeConnect = MapServiceParser.getCustomHeaders();
        headers.afterConnect = MapServiceParser.getAdditionalHeaders();

        if ("mixed".equals(activeService.getType().toLowerCase())) {
            final ArrayList<Integer> layerIds = fsMap.getLayerIds();
            // A mixed service with no visible layers would draw nothing, so no layer is created
            // for it.
            if (layerIds.isEmpty()) {
                return null;
            }
            final ToTileServiceParameters tileServImageParams = new ToTileServiceParameters();
            tileServImageParams.setDpi(tileProperty.getTileInfo().getDpi());
            tileServImageParams.setTileSize(tileProperty.getSize());

            final SpatialReference sr = new SpatialReference(tileProperty.getTileInfo().getSpatialReference().getBestWkid());
            final GeoPoint origin = new GeoPoint(
                    tileProperty.getTileInfo().getOrigin().getX(),
                    tileProperty.getTileInfo().getOrigin().getY(),
                    sr
            );
            tileServImageParams.setOrigin(origin);
            tileServImageParams.getScales().addAll(tileProperty.getTileInfo().getScales());
            // Unlike the mixed base map, service layers also get the grid resolutions and the list
            // of visible layer IDs to request.
            tileServImageParams.getResolutions().addAll(tileProperty.getTileInfo().getResolutions());
            tileServImageParams.getLayerIds().addAll(layerIds);

            final TileServiceRenderingParameters imageRenderParams = new TileServiceRenderingParameters();
            imageRenderParams.setQuality(getQuality(tileProperty.getTileInfo().getDpi()));
            imageRenderParams.setReleaseBackground(true);
            imageRenderParams.setFadeinAnimation(false);

            //SatCache
            newLayer = new AGSImageMapLayer(activeService.getUrl(), tileServImageParams, imageRenderParams, lifeTime);
            ((AGSImageMapLayer) newLayer).setCustomHeaders(headers);


        } else if ("tiled".equals(activeService.getType().toLowerCase())) {
            // The stored visibility is checked before the layer is built, so a hidden tiled
            // service is never added, not merely hidden.
            if (LayersVisibilityManager.get(activeService.getId())) {
                final TileServiceRenderingParameters tileServImageParams = new TileServiceRenderingParameters();
                tileServImageParams.setQuality(getQuality(96));
                tileServImageParams.setFadeinAnimation(false);
                tileServImageParams.setReleaseBackground(true);

                newLayer = new AGSTileMapLayer(activeService.getUrl(), tileServImageParams, lifeTime);
                final String serviceUrl = activeService.getUrl();
                // The headers are attached only when the URL contains the checked substring. Other
                // tiled services are requested without them.
                if (serviceUrl != null && serviceUrl.contains("rosreestr"))
                    ((AGSTileMapLayer) newLayer).setCustomHeaders(headers);
            }
        }
        // An order of 0 leaves the layer's priority unset. Any other value becomes the layer
        // priority.
        if (newLayer != null && activeService.getOrder() != 0) {
            newLayer.setPriority(activeService.getOrder());
        }
        return newLayer;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == BASEMAP_REQUEST_CODE) {
            if (resultCode == BASEMAP_RESULT_CODE) {
                // The choice is saved before it is applied, so onPostFindViews restores it on the
                // next start.
                final BaseMap newBaseMap = (BaseMap) data.getSerializableExtra(INTENT_KEY_BASEMAP);
                ExtentManager.putLastBasemap(newBaseMap);
                if (newBaseMap.getId().equals("no_basemap")) {
                    Bundle bundle = new Bundle();
                    getCastActivity().getFirebaseAnalytics().logEvent("basemap_select_none", bundle);
                }
                this.setBaseMap(newBaseMap);
            }
        }
    }

    /**
     * Location manager state from the saved bundle is restored into the button's manager when both
     * exist.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (locationButton != null) {
            final LocationManager manager = locationButton.getLocationManager();
            if (manager != null) {
                manager.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * Получить провайдет локации из MapView
     *
     * @return - провайдер локации
     */
    public ILocationProvider getLocationProvider() {
        // A local copy so the null checks and the calls read the same reference.
        final MapView mapView = this.mapView;

        if (mapView == null) {
            return null;
        }
        final LocationManager manager = mapView.getLocationManager();

        if (manager == null) {
            return null;
        }
        return manager.getLocationProvider();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
        // Reapplies the saved or initial extent while the map is not drawing yet (a drawing map is
        // where it was left, and a new camera would stop its following of the location), and the
        // zoom and scale visibility preferences every time the fragment resumes.
        if (!mapView.isDrawLayers()) {
            setInitialExtent();
        }
        restoreViewVisibilitySettings();
        // Exceptions from starting location tracking are swallowed. A failure here only leaves
        // tracking off.
        try {
            if (locationButton != null) {
                final ILocationProvider provider = locationButton.getLocationProvider();
                if (provider != null) {
                    getMapView().getLocationManager().setSymbol(getDefaultNavigateSymbol());

                    // Tracking is started only when it is not already running. onPause stops it
                    // again.
                    if (!provider.isTracked()) {
                        provider.startTrack(null);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tracking stops on pause to match onResume. Any exception is ignored.
        try {
            if (locationButton != null) {
                final ILocationProvider provider = locationButton.getLocationProvider();
                if (provider != null) {
                    provider.stopTrack();
                }
            }
        } catch (Exception ex) {
        }
        // The map opens here again on its return (setInitialExtent)
        final MapState state = mapView.getMapState();
        // Saves the fitted bounds of the current view. setInitialExtent reads them back on the
        // next setup or resume.
        if (state != null) {
            final Envelope bounds = state.getFittedBounds();
            ExtentManager.putLastExtent(new Extent(bounds.getXMin(), bounds.getYMin(), bounds.getXMax(), bounds.getYMax()));
        }
    }


    /**
     * Returns false when the provider has no location yet. Otherwise it logs an event and animates
     * to the fix (x is longitude, y is latitude) at the configured GPS scale, then returns true.
     */
    public boolean tryZoomToGeoPosition() {
      Location location =  mapView.getLocationManager().getLocationProvider().getLocation();
        if (location == null) {
            return false;
        }

        Bundle bundle = new Bundle();
        getCastActivity().getFirebaseAnalytics().logEvent("my_location_goto", bundle);
        final GeoPoint center = new GeoPoint(location.getLongitude(),
                location.getLatitude(), SpatialReference.wgs84());

        mapView.setMapCamera(new MapCamera(
                center,
                getMainRoot().getKadastrru().getGpsScale()
        ).animate(), false);


        return true;
    }

    public void setExtent(final CadastreFeature cadastreFeature, boolean animate) {
        // Does nothing until the map draws layers, when the feature has no extent, or when there
        // is no map state.
        if (!mapView.isDrawLayers()) {
            return;
        }
        final Extent extent = cadastreFeature.getExtent();
        if (extent == null) {
            return;
        }

        final MapState state = mapView.getMapState();
        if (state == null) {
            return;
        }

        // The feature envelope is always built in WKID 102100, whatever the map's reference.
        final Envelope featureEnvelope = new Envelope(
                extent.getXmin(),
                extent.getYmin(),
                extent.getXmax(),
                extent.getYmax(),
                new SpatialReference(102100)
        );

        final double scale = state.getPlanarScale();

        final Envelope fittedViewBounds = state.getFittedBounds();

        // Feature center
        final GeoPoint centerGp = featureEnvelope.getCenter();

        // Feature preferred scale
        double prefScale = Math.max(
                (featureEnvelope.getWidth() * scale) / fittedViewBounds.getWidth(),
                (featureEnvelope.getHeight() * scale) / fittedViewBounds.getHeight()
        );
        prefScale = prefScale / 0.4;
        // The scale changes only when it differs from the current one by more than half of the
        // preferred scale. In the example |2500 - 10000| / 2500 = 3, so 2500 is used. A preferred
        // 12000 against 10000 gives 0.17, and the current scale is kept.
        final double relChangeScale = Math.abs(prefScale - scale) / prefScale;
        final boolean canChangeScale = relChangeScale > 0.5;
        final double scaleToSet = canChangeScale ? prefScale : scale;

        // Validate
        if (!validate(cadastreFeature, centerGp, canChangeScale, fittedViewBounds)) {
            return;
        }
        // The scale is given as planar, matching getPlanarScale, from which it was derived.
        final MapCamera camera = new MapCamera(centerGp, scaleToSet, MapCamera.ScaleType.PLANAR);
        if (animate) {
            camera.animate();
        }
        mapView.setMapCamera(camera, true);
    }

    /**
     * Проверить надо ли отцентрировать экран
     *
     * @param cadastreFeature - объект поиска
     * @param centerGp        - центал
     * @param canChangeScale  - можно ли менять масштаб
     * @param fittedViewBound - границы экрана
     * @return true - если нужно центрировать
     */
    private boolean validate(CadastreFeature cadastreFeature, GeoPoint centerGp, boolean canChangeScale, Envelope fittedViewBound) {
        // The camera always moves for a feature with its own geo object or when the scale changes.
        // Otherwise it moves only when the center lies more than 5000 meters outside the view, and
        // never when there are no view bounds.
        if (cadastreFeature.getOwnGeoObject() != null) {
            return true;
        }
        if (canChangeScale) {
            return true;
        }

        if(fittedViewBound == null){
            return false;
        }
        // The clamped point is the nearest point of the view to the center. A center inside the
        // view is unchanged, so its distance is 0 and no move happens.
        GeoPoint projectGp = project(fittedViewBound, centerGp);
        double distance = projectGp.distance(centerGp, UnitConverter.LinearUnits.METERS);
        return (distance > 5000);
    }

    /**
     * Casts the point into the envelope's reference, then clamps x and y separately to the bounds.
     * A point with x beyond XMax and y inside the bounds moves to XMax with the same y.
     */
    private GeoPoint project(Envelope envelope, GeoPoint gp) {
        GeoPoint newGp = gp.castToProjection(envelope.getSpatialReference());
        double x = newGp.x;
        double y = newGp.y;

        if (x < envelope.getXMin()) {
            x = envelope.getXMin();
        }
        if (y < envelope.getYMin()) {
            y = envelope.getYMin();
        }
        if (x > envelope.getXMax()) {
            x = envelope.getXMax();
        }
        if (y > envelope.getYMax()) {
            y = envelope.getYMax();
        }

        return new GeoPoint(x, y, envelope.getSpatialReference());
    }

    public BaseMap getSelectedBaseMap() {
        return selectedBaseMap;
    }

    /**
     * Building the manager here attaches its listener if that has not happened yet. Returns true
     * only when a running measurement was stopped.
     */
    public boolean stopMeasure() {
        MeasureManager measureManager = getMeasureManager();
        if (measureManager != null && measureManager.isStarted()) {
            measureManager.stop();
            return true;
        }
        return false;
    }


}
