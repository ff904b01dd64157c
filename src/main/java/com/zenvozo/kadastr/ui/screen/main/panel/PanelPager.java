/*
 * Shows the results of a map identify request as a swipeable pager of cadastre features inside a
 * sliding-up panel, one page per feature. onIdentify gets a cache result and a server result
 * separately and records both in a FullInfoLoadedData. Once both have arrived with no data, it
 * shows an empty or error state with the tapped coordinates. On the first data it builds the
 * adapter, and later data is merged into the existing pages. The inner adapter owns the sorted
 * feature list and a position-to-fragment map, and draws outline and fill highlights on the map's
 * graphics manager as geometries load. Full info for the current page loads lazily: on an upward
 * slide, after a page change settles, when a result arrives while the panel is already open, or
 * when a broadcast carries a feature.
 */
package com.zenvozo.kadastr.ui.screen.main.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.main.entity.GeoObject;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.FullInfoLoadedData;
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue;
import com.zenvozo.kadastr.core.utils.KadastrPanelHelper;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MapFragment;
import com.zenvozo.kadastr.ui.screen.main.panel.buttonpanel.ButtonPanel;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PanelPager extends Fragment<MainActivity> implements IdentifyListener {
    /**
     * Extra key under which the broadcast receiver reads a serialized CadastreFeature; the class
     * name is appended to keep the key specific to this class.
     */
    public static final String FEATURE_INTENT_KEY = "feature_intent_key" + PanelPager.class.getName();

    private MainActivity activity;
    private View rootView;
    private ViewPager pager;
    private TabLayout tabLayout;
    private PanelFragmentPagerAdapter adapter;
    /**
     * Set true once a slide has started the full-info load for the current page, so that load is
     * not started again. It is reset on any pager scroll-state change and when the panel hides, so
     * the next slide can load again.
     */
    private boolean isPanelShown = false;
    private ProgressBar progressBar;
    private View retryBack;
    private View retryButton;
    private TextView nothingFoundTextView;
    private RelativeLayout coordsLayout;
    private TextView coordsTextView;
    private View routeButton;
    /**
     * Shared with the adapter, every page fragment and each ButtonPanel; its didInteract flag
     * decides whether extend keeps the user's page or jumps back to the first one.
     */
    private PanelFragment.UserState userState = new PanelFragment.UserState();
    private GeoPoint identifyPoint;
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener;
    private Realm realm;
    private BroadcastReceiver receiver;
    private KadastrPanelHelper panelHelper;
    private FullInfoLoadedData fullInfoLoadedData;
    /**
     * True only between onCreateView and onDestroyView; onIdentify drops results outside that
     * window because the views it touches are not bound.
     */
    private boolean initialized = false;
    private GraphicsManager graphicsManager;

    /**
     * Outline drawn for every feature's geometry; each outline graphic is keyed by that geometry's
     * hashCode.
     */
    private SimpleLineSymbol lineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.YELLOW, 0.5, LineSymbolEx.JoinType.ROUND);
    /**
     * Translucent fill drawn only for the current page's feature. It always uses this symbol's
     * hashCode as its graphic key, so removing by that key clears the fill whichever feature it
     * was on.
     */
    private SimpleFillSymbol fillSymbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, 0x88FFFF00);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened here and closed in onDestroy, so each created view is paired with one close when
        // the fragment is destroyed.
        realm = Realm.getDefaultInstance();
        // setupViews must run first: setupListeners needs the bound views and panelHelper, and
        // registerBroadCastReceiver needs activity.
        setupViews(inflater, container);
        setupListeners();
        registerBroadCastReceiver();
        // Set last, so onIdentify only acts once every view and listener exists.
        initialized = true;
        return rootView;
    }

    private void setupViews(LayoutInflater inflater, ViewGroup container) {

        this.rootView = inflater.inflate(R.layout.frg_panel_pager, container, false);

        this.pager = rootView.findViewById(R.id.frg_panel_pager_view);
        this.tabLayout = rootView.findViewById(R.id.frg_panel_pager_tab_layout);
        this.progressBar = rootView.findViewById(R.id.frg_pager_progress);
        this.retryBack = rootView.findViewById(R.id.frg_pager_retry_back);
        this.retryButton = rootView.findViewById(R.id.frg_pager_retry);
        this.nothingFoundTextView = rootView.findViewById(R.id.frg_pager_nothing_found);
        this.coordsLayout = rootView.findViewById(R.id.frg_pager_coords_layout);
        this.coordsTextView = rootView.findViewById(R.id.frg_pager_coordinates);
        this.routeButton = rootView.findViewById(R.id.frg_pager_coordinates_route);
        // The activity is cast before graphicsManager and panelHelper are read, since both come
        // from it.
        this.activity = (MainActivity) getActivity();

        graphicsManager = activity.getMapFragment().getMapView().getGraphicsManager();

        this.panelHelper = activity.getPanelHelper();
        // The panel stays locked until onIdentify has features to page through; it is unlocked
        // when the adapter is built and locked again for the empty or error state.
        panelHelper.lockPanel();
    }

    /**
     * Returns true only when the current page's list holds more than one item; the collapse
     * handler uses this as its test that full info is showing. A missing adapter, fragment or list
     * adapter gives false.
     */
    private boolean getFullInfoDidLoad() {
        if (adapter == null) {
            return false;
        }

        PanelFragment fragment = adapter.getRegisteredFragment();
        if (fragment == null) {
            return false;
        }

        PanelAdapter a = fragment.getPanelAdapter();
        if (a == null) {
            return false;
        }

        return a.getItemCount() > 1;
    }

    /**
     * Built once and cached, so the same instance is added in setupListeners and removed in
     * onDestroy.
     */
    private SlidingUpPanelLayout.PanelSlideListener getPanelSlideListener() {

        if (panelSlideListener == null) {
            panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                // Analytics are logged only when the state differs from the last handled one, so
                // repeated callbacks for the same state log nothing.
                SlidingUpPanelLayout.PanelState previousPanelState = null;
                SlidingUpPanelLayout.PanelState currentPanelState = null;


                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // Zero or negative offsets are ignored, so only a slide above the collapsed
                    // position counts as interaction and can start a load.
                    if (slideOffset <= 0f) {
                        return;
                    }
                    PanelPager.this.onUserDidInteract();

                    // Starts the full-info load at most once per show. For example, the first
                    // callback at offset 0.1 loads and sets the flag, and later slide callbacks
                    // skip until a page scroll or a hide resets it. The load is skipped if the
                    // page already started one.
                    if (!isPanelShown) {
                        if (adapter != null && adapter.getRegisteredFragment() != null
                                && !adapter.getRegisteredFragment().isTaskStarted()) {
                            loadFullInfo(adapter.getCurrentFeature());
                            isPanelShown = true;
                        }
                    }
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    currentPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                    Bundle b = new Bundle();
                    if (previousPanelState != currentPanelState) {
                        // The info-closed event fires only for a move from expanded straight to
                        // collapsed while full info is showing; a move from anchored to collapsed
                        // does not fire it.
                        if (previousPanelState == SlidingUpPanelLayout.PanelState.EXPANDED && getFullInfoDidLoad()) {
                            activity.getEventsHandler().onIdentifySuccessfulInfoDidClose();
                        }
                        previousPanelState = currentPanelState;
                        b.putString("type", "short");
                        PanelPager.this.activity.getFirebaseAnalytics().logEvent("identity_change_size", b);
                    }

                }

                @Override
                public void onPanelExpanded(View panel) {
                    currentPanelState = SlidingUpPanelLayout.PanelState.EXPANDED;
                    Bundle b = new Bundle();

                    if (!(previousPanelState == currentPanelState)) {
                        previousPanelState = currentPanelState;
                        b.putString("type", "large");
                        PanelPager.this.activity.getFirebaseAnalytics().logEvent("identity_change_size", b);
                    }

                    if (adapter != null && adapter.getRegisteredFragment() != null) {
                        // Registers the current page's list as the panel's scrollable view each
                        // time the panel is fully expanded.
                        panelHelper.setScrollableView(adapter.getRegisteredFragment().getContentListView());
                    }

                }

                @Override
                public void onPanelAnchored(View panel) {
                    currentPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;
                    Bundle b = new Bundle();

                    if (!(previousPanelState == currentPanelState)) {
                        previousPanelState = currentPanelState;
                        b.putString("type", "medium");
                        PanelPager.this.activity.getFirebaseAnalytics().logEvent("identity_change_size", b);
                    }
                    if (adapter != null && adapter.getRegisteredFragment() != null) {
                        panelHelper.setScrollableView(adapter.getRegisteredFragment().getContentListView());
                    }
                }

                @Override
                public void onPanelHidden(View panel) {
                    // Hiding removes all map graphics and cancels geometry and info loads for
                    // every feature, then lets the next slide start a fresh load.
                    graphicsManager.clear();
                    currentPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;

                    if (adapter != null) {
                        adapter.cancelGeometryTasks();
                        adapter.cancelInfoTasks();
                    }
                    Bundle b = new Bundle();
                    if (!(previousPanelState == currentPanelState)) {
                        previousPanelState = currentPanelState;
                        activity.getFirebaseAnalytics().logEvent("identity_closed", b);
                    }
                    isPanelShown = false;
                }

                @Override
                public void onPanelBeforeHidden(View panel) {
                    // Clears the scrollable view before the hide completes, so the hidden panel no
                    // longer refers to a page's list.
                    panelHelper.setScrollableView(null);
                }
            };

        }
        return panelSlideListener;
    }

    private void setupListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserDidInteract();
                // onRetry reruns the map's feature loading for the last identify point.
                onRetry();
            }
        });

        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserDidInteract();
                // Routes to the point stored by the latest onIdentify call.
                PanelFragment.onRoute(identifyPoint, getCastActivity());
            }
        });


        panelHelper.addSlideListener(getPanelSlideListener());

        // Page selection itself does nothing; all updates wait until scrolling settles to idle, so
        // a fling across pages triggers them once.
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reset on every scroll-state change, so the next slide loads full info for the
                // newly shown page.
                isPanelShown = false;
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                onUserDidInteract();
                // Once idle, the buttons, map extent, fill highlight and scrollable list are moved
                // to the new current feature. The adapter is present here because the pager only
                // gets one in onIdentify.
                setButtons();
                setExtent(adapter.getCurrentFeature());
                adapter.invalidateFillGraphics();
                panelHelper.setScrollableView(adapter.getRegisteredFragment().getContentListView());

                // Covers swiping pages while the panel is open, when no slide callback comes to
                // start the load.
                loadFullInfoIfOpen();
            }
        });

    }

    private void onRetry() {
        // Does nothing until onIdentify has stored a point.
        if (identifyPoint == null) {
            return;
        }
        activity.getMapFragment().loadFeatures(identifyPoint);
    }

    private PanelFragment.UserState getUserState() {
        // Recreated if null, so callers never get null.
        if (userState == null) {
            userState = new PanelFragment.UserState();
        }
        return userState;
    }

    private void onUserDidInteract() {
        getUserState().setDidInteract(true);
    }

    private void registerBroadCastReceiver() {

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The feature's full info is delivered to the current page's fragment, whichever
                // feature that page shows.
                CadastreFeature feature = (CadastreFeature) intent.getSerializableExtra(FEATURE_INTENT_KEY);
                if (feature != null) {
                    loadFullInfo(feature);
                }
            }
        };

        // Registered on the activity and unregistered in onDestroyView.
        activity.registerReceiver(receiver, new IntentFilter(PanelFragment.UPDATE_FEATURE_ACTION));

    }

    /**
     * Marks the fragment as loading, then starts the cache loader and the server loader at once,
     * without waiting for either. Each callback passes the info, or a failure if it is null, to
     * the fragment with a flag that is true for the cache source. Callbacks may arrive in either
     * order.
     */
    public static void loadFullInfo(CadastreFeature feature, PanelFragment panelFragment) {
        // Any exception here, including one from a null fragment, ends the call before any load
        // starts.
        try {
            panelFragment.setTaskStarted(true);
        } catch (Exception e) {
            return;
        }

        // A list of listeners so both loader callbacks notify the same set; it holds only the
        // given fragment.
        final ArrayList<FullInfoLoadListener> fullInfoLoadListeners = new ArrayList<FullInfoLoadListener>() {{
            add(panelFragment);
        }};

        feature.getFullInfoSource().getCacheLoader().load(new Function1<FeatureFullInfo, Unit>() {
            @Override
            public Unit invoke(FeatureFullInfo featureFullInfo) {
                for (FullInfoLoadListener listener : fullInfoLoadListeners) {
                    if (featureFullInfo != null) {
                        listener.onFullInfoLoaded(featureFullInfo, true);
                    } else {
                        listener.onFullInfoFailed(true);
                    }
                }
                return null;
            }
        });
        feature.getFullInfoSource().getServerLoader().load(new Function1<FeatureFullInfo, Unit>() {
            @Override
            public Unit invoke(FeatureFullInfo featureFullInfo) {
                for (FullInfoLoadListener listener : fullInfoLoadListeners) {
                    if (featureFullInfo != null) {
                        listener.onFullInfoLoaded(featureFullInfo, false);
                    } else {
                        listener.onFullInfoFailed(false);
                    }
                }
                return null;
            }
        });

    }

    /**
     * Targets the current page's fragment and needs the adapter to exist.
     */
    private void loadFullInfo(CadastreFeature feature) {
        PanelPager.loadFullInfo(feature, adapter.getRegisteredFragment());
    }


    /**
     * Builds a new ButtonPanel for the current feature with the shared user state and hands it to
     * the panel helper on each call.
     */
    private void setButtons() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.userState = getUserState();
        Bundle args = new Bundle();
        args.putSerializable(ButtonPanel.BUNDLE_FEATURE_KEY, adapter.getCurrentFeature());
        buttonPanel.setArguments(args);
        activity.getPanelHelper().setButtonPanel(buttonPanel);
    }

    /**
     * Loads the feature's geo object and only then moves the map to it. The callback ignores the
     * loaded object and first checks that the item is still the current page by cadastre number.
     * For example, if the user swipes from A to B before A's object arrives, A's callback sees B
     * and returns without moving the map.
     */
    private void setExtent(CadastreFeature item) {
        item.getGeoObjectLoader().load(new Function1<GeoObject, Unit>() {
            @Override
            public Unit invoke(GeoObject object) {
                CadastreFeature feature = adapter.getCurrentFeature();
                String currentNumber = feature == null ? null : feature.getCadastreNumber();
                // A current feature with no cadastre number is compared as empty.
                String currentNumberOrEmpty = currentNumber == null ? "" : currentNumber;
                if (!currentNumberOrEmpty.equals(item.getCadastreNumber())) {
                    return null;
                }

                MapFragment mapFragment = activity.getMapFragment();
                // The map fragment may be missing when the callback runs, so it is checked first.
                if (mapFragment != null) mapFragment.setExtent(item, true);
                return null;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so any onIdentify during teardown returns early.
        initialized = false;

        if (adapter != null) {
            // Drops this result set's outlines and fill and cancels all pending loads, so late
            // callbacks do not draw on the map.
            adapter.removeHighlightGraphics();
            adapter.cancelGeometryTasks();
            adapter.cancelInfoTasks();
        }

        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreateView and setupListeners set up: it unlocks the panel, releases the
        // scrollable list, closes Realm and detaches the slide listener.
        panelHelper.unlockPanel();
        panelHelper.setScrollableView(null);
        realm.close();
        if (panelSlideListener != null) {
            panelHelper.removeSlideListener(panelSlideListener);
        }
        super.onDestroy();
    }

    @Override
    public void onIdentify(Result<ArrayList<FeatureResultModel>> result, GeoPoint point, boolean isCache) {
        // Stored before the initialized check, so retry and route use the latest point even if
        // this result is dropped.
        this.identifyPoint = point;
        if (!initialized) {
            Log.e("PanelPager", "onIdentify before initialized");
            return;
        }
        panelHelper.setScrollableView(null);

        // Each call records which source arrived and its result; the decisions below depend on
        // both sources together.
        if (isCache) {
            getFullInfoLoadedData().setCacheLoaded(true);
            getFullInfoLoadedData().setLoadFeaturesResultCache(result);
        } else {
            getFullInfoLoadedData().setRequestLoaded(true);
            getFullInfoLoadedData().setLoadFeaturesResultRequest(result);
        }

        // Both sources have arrived with no data, so the empty state is shown. On error, the text
        // and a retry button are set; otherwise the retry button is hidden and the layout's own
        // text stays.
        if (getFullInfoLoadedData().isAllLoaded() && !getFullInfoLoadedData().isDataLoaded()) {
            if (getFullInfoLoadedData().isError()) {
                nothingFoundTextView.setText(getString(R.string.request_error));
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }

            this.progressBar.setVisibility(View.GONE);
            activity.getPanelHelper().lockPanel();
            retryBack.setVisibility(View.VISIBLE);
            coordsLayout.setVisibility(View.VISIBLE);
            if (point != null) {
                // The label puts point.y first and point.x second, each rounded half-up to three
                // decimals. For example, y = 55.75123 and x = 37.61789 give "55.751, 37.618", and
                // because doubleValue is printed, 55.7 shows as "55.7".
                String x = new BigDecimal(point.y).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                String y = new BigDecimal(point.x).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                coordsTextView.setText(x + ", " + y);
            }
        } else {

            //No previous results
            if (adapter == null && getFullInfoLoadedData().isDataLoaded()) {
                // First result with data: didInteract is cleared so a later merge jumps to the
                // first page until the user acts.
                getUserState().setDidInteract(false);
                // The adapter flattens and sorts the result's features, then clears old highlights
                // and starts geometry loads.
                this.adapter = new PanelFragmentPagerAdapter(getChildFragmentManager(), result.getData(), point, getUserState());

                this.progressBar.setVisibility(View.GONE);
                activity.getPanelHelper().unlockPanel();

                this.pager.setAdapter(adapter);
                // Linking the tabs makes one tab per page.
                this.tabLayout.setupWithViewPager(pager, true);
                setButtons();
                // Moves the map to the first sorted feature, which is the page shown.
                setExtent(adapter.getFeatures().get(0));
                loadFullInfoIfOpen();
                Bundle b = new Bundle();
                activity.getFirebaseAnalytics().logEvent("identify_show", b);
            } else if (adapter != null && result.getData() != null) {
                // Later data merges into the existing pages. If no adapter exists and no data has
                // loaded yet, nothing happens until the other source arrives.
                extend(result);
            }
        }
    }

    private void extend(Result<ArrayList<FeatureResultModel>> result) {
        // The current cadastre number is taken before merging so the same feature can be found
        // again after the re-sort.
        String selectionCadastreNumber = adapter.getCurrentFeature().getCadastreNumber();
        List<CadastreFeature> newFeatures = adapter.getAllFeatures(result.getData());

        ArrayList<CadastreFeature> finalFeatures = new ArrayList<>(adapter.getFeatures());
        for (CadastreFeature feature : newFeatures) {
            // Features already present by cadastre number are skipped, so a feature shown from
            // cache is not added twice by the server result.
            if (adapter.contains(feature)) {
                continue;
            }

            finalFeatures.add(feature);
        }

        // Uses the same comparator as getAllFeatures, so merged and first-built lists share one
        // order.
        Collections.sort(finalFeatures, new Comparator<CadastreFeature>() {
            @Override
            public int compare(CadastreFeature feature, CadastreFeature t1) {
                return IdentifyRequestQueue.compare(feature, t1);
            }
        });

        adapter.features = finalFeatures;

        for (int i = 0; i < finalFeatures.size(); i++) {
            if (adapter.registeredFragments.containsKey(i)) {
                // Sorting can shift features to new positions, so each live fragment is given the
                // feature now at its position.
                adapter.registeredFragments.get(i).set(finalFeatures.get(i));
            }
            // Runs once for each position past the current tab count. For example, with 2 tabs and
            // 4 features it runs for positions 2 and 3, refreshing the adapter each time.
            if (!(i < tabLayout.getTabCount())) {
                tabLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                tabLayout.newTab();
            }
        }

        // After user interaction, the pager returns to the page holding the previously selected
        // cadastre number, defaulting to 0 if it is gone. Otherwise the map moves to the first
        // feature.
        if (getUserState().isDidInteract()) {
            int selectedPage = 0;
            for (int i = 0; i < adapter.getFeatures().size(); i++) {
                CadastreFeature fr = adapter.getFeatures().get(i);
                String cadNum = fr.getCadastreNumber();
                if (Objects.equals(cadNum, selectionCadastreNumber)) {
                    selectedPage = i;
                    break;
                }
            }
            // Changes page without animation.
            pager.setCurrentItem(selectedPage, false);
            // Restarts geometry loads for all features, including new ones, so they get outlines.
            adapter.loadHighlightSelection();
            setButtons();
        } else {
            adapter.loadHighlightSelection();
            setButtons();
            setExtent(adapter.getFeatures().get(0));
        }
        loadFullInfoIfOpen();
    }

    /**
     * Loads the current page's full info when the panel is expanded or anchored and the page has
     * not started its load: after a page change, and when a result comes while the panel is already
     * open, as then no slide comes to load it.
     */
    private void loadFullInfoIfOpen() {
        // Needs the adapter; the panel state decides whether the page is visible enough to load.
        PanelFragment fragment = adapter.getRegisteredFragment();
        if ((panelHelper.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || panelHelper.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)
                && fragment != null && !fragment.isTaskStarted()) {
            loadFullInfo(adapter.getCurrentFeature());
        }
    }

    private FullInfoLoadedData getFullInfoLoadedData() {
        // Created on first use and kept for the fragment's life, so cache and request flags
        // accumulate across onIdentify calls.
        if (fullInfoLoadedData == null) {
            fullInfoLoadedData = new FullInfoLoadedData();
        }
        return fullInfoLoadedData;
    }

    // ---------------------------------------------------------------------------------------------
    private class PanelFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position and filled in getItem and instantiateItem. Entries are not removed here, so one may
         * refer to a page whose fragment has been destroyed.
         */
        private HashMap<Integer, PanelFragment> registeredFragments = new HashMap<>();
        /**
         * Kept sorted; each page's position is its index here.
         */
        private List<CadastreFeature> features = new ArrayList<>();
        /**
         * The tapped point, passed to every fragment this adapter creates.
         */
        private GeoPoint geoPoint;
        private PanelFragment.UserState userState;

        public PanelFragmentPagerAdapter(FragmentManager fm, List<FeatureResultModel> features, GeoPoint geoPoint, PanelFragment.UserState userState) {
            super(fm);
            this.features = getAllFeatures(features);
            this.geoPoint = geoPoint;
            this.userState = userState;

            // Tabs are shown only for more than one feature; with one, the tab layout keeps its
            // layout visibility.
            if (getCount() > 1) {
                PanelPager.this.tabLayout.setVisibility(View.VISIBLE);
            }
            // Clears outlines and fill for this list's geometries, then starts every feature's
            // geometry loads.
            removeHighlightGraphics();
            loadHighlightSelection();
        }

        /**
         * Cancels both full-info loaders of every feature; a null list is a no-op.
         */
        public void cancelInfoTasks() {
            List<CadastreFeature> featureList = getFeatures();
            if (featureList == null) {
                return;
            }
            for (CadastreFeature feature : featureList) {
                feature.getFullInfoSource().getServerLoader().cancel();
                feature.getFullInfoSource().getCacheLoader().cancel();
            }
        }

        /**
         * Cancels both geometry loaders of every feature; a null list is a no-op.
         */
        private void cancelGeometryTasks() {
            List<CadastreFeature> featureList = getFeatures();
            if (featureList == null) {
                return;
            }
            for (CadastreFeature feature : featureList) {
                feature.getGeometrySource().getServerLoader().cancel();
                feature.getGeometrySource().getCacheLoader().cancel();
            }
        }

        /**
         * Flattens the models' features in order, then sorts them. For example, models [A: f1, f2]
         * and [B: f3] give f1, f2, f3 before sorting.
         */
        private List<CadastreFeature> getAllFeatures(List<FeatureResultModel> features) {
            List<CadastreFeature> result = new ArrayList<>();
            for (int i = 0; i < features.size(); i++) {
                FeatureResultModel model = features.get(i);
                List<CadastreFeature> fs = model.getCadastreFeatures();
                for (int j = 0; j < fs.size(); j++) {
                    result.add(fs.get(j));
                }
            }

            Collections.sort(result, new Comparator<CadastreFeature>() {
                @Override
                public int compare(CadastreFeature feature, CadastreFeature t1) {
                    return IdentifyRequestQueue.compare(feature, t1);
                }
            });

            return result;
        }

        @Override
        public int getCount() {
            return features.size();
        }


        /**
         * Removes the outline of each feature that already has a geometry, then the single fill.
         */
        private void removeHighlightGraphics() {
            List<CadastreFeature> features = getFeatures();
            for (CadastreFeature feature : features) {
                Geometry geometry = feature.getGeometry();
                if (geometry != null) {
                    graphicsManager.removeGraphics(geometry.hashCode());
                }
            }
            graphicsManager.removeGraphics(fillSymbol.hashCode());
        }

        /**
         * Called after either geometry loader finishes. The server geometry is preferred, and the
         * cache outline is removed when both exist, so one outline remains. The fill is then
         * redrawn only for the current page.
         */
        private void onLoadGeometry(CadastreFeature feature, boolean isCache) {
            Geometry cacheGeometry = feature.getGeometrySource().getCacheLoader().getLoaded();
            Geometry serverGeometry = feature.getGeometrySource().getServerLoader().getLoaded();

            if (serverGeometry != null) {
                if (cacheGeometry != null) {
                    graphicsManager.removeGraphics(cacheGeometry.hashCode());
                }
                Graphics highlightGraphics = new Graphics(serverGeometry.hashCode(), serverGeometry, lineSymbol);
                graphicsManager.putGraphics(highlightGraphics);
            } else if (cacheGeometry != null) {
                Graphics highlightGraphics = new Graphics(cacheGeometry.hashCode(), cacheGeometry, lineSymbol);
                graphicsManager.putGraphics(highlightGraphics);
            }

            //Fill
            String selectionCadastreNumber = getFeatures().get(pager.getCurrentItem()).getCadastreNumber();
            String selectionNumberOrEmpty = selectionCadastreNumber == null ? "" : selectionCadastreNumber;
            // A feature off the current page gets an outline but no fill.
            if (!selectionNumberOrEmpty.equals(feature.getCadastreNumber())) {
                return;
            }

            // The fixed fill key keeps one fill graphic at a time.
            int hashcode = fillSymbol.hashCode();
            if (serverGeometry != null) {
                if (cacheGeometry != null) {
                    graphicsManager.removeGraphics(hashcode);
                }
                Graphics highlightGraphics = new Graphics(hashcode, serverGeometry, fillSymbol);
                graphicsManager.putGraphics(highlightGraphics);
            } else if (cacheGeometry != null) {
                Graphics highlightGraphics = new Graphics(hashcode, cacheGeometry, fillSymbol);
                graphicsManager.putGraphics(highlightGraphics);
            }
        }

        /**
         * Starts both geometry loads for every feature. Each callback redraws through
         * onLoadGeometry, so the result is the same whichever loader finishes first.
         */
        public void loadHighlightSelection() {

            for (CadastreFeature feature : features) {

                feature.getGeometrySource().getCacheLoader().load(new Function1<Geometry, Unit>() {
                    @Override
                    public Unit invoke(Geometry geometry) {
                        onLoadGeometry(feature, true);
                        return null;
                    }
                });
                feature.getGeometrySource().getServerLoader().load(new Function1<Geometry, Unit>() {
                    @Override
                    public Unit invoke(Geometry geometry) {
                        onLoadGeometry(feature, false);
                        return null;
                    }
                });

            }
        }

        public List<CadastreFeature> getFeatures() {
            return features;
        }

        /**
         * Moves the fill to the current page: it removes the fill by its fixed key, then redraws
         * it if the current feature already has a geometry.
         */
        private void invalidateFillGraphics() {
            CadastreFeature feature = getFeatures().get(pager.getCurrentItem());
            Geometry geometry = feature.getGeometry();
            graphicsManager.removeGraphics(fillSymbol.hashCode());
            if (geometry != null) {
                Graphics highlightGraphics = new Graphics(fillSymbol.hashCode(), geometry, fillSymbol);
                graphicsManager.putGraphics(highlightGraphics);
            }
        }


        /**
         * Returns null for any position no fragment has been recorded for.
         */
        public PanelFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * The pager calls this whenever it needs a new fragment for a position. Recording it here
         * and in instantiateItem is what makes getRegisteredFragment return a value.
         */
        @Override
        public PanelFragment getItem(int position) {
            PanelFragment panelFragment = PanelFragment.newInstance(features.get(position), geoPoint, userState);
            registeredFragments.put(position, panelFragment);
            return panelFragment;
        }

        /**
         * Also records the page's fragment when the pager restored it instead of calling getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PanelFragment panelFragment = (PanelFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, panelFragment);
            return panelFragment;
        }

        /**
         * Appends each feature not already present by cadastre number, without sorting, refreshing
         * the adapter after each addition.
         */
        public void addItems(List<CadastreFeature> features) {
            for (CadastreFeature f : features) {
                if (contains(f)) {
                    continue;
                }
                tabLayout.setVisibility(View.VISIBLE);
                this.features.add(f);
                this.notifyDataSetChanged();
                tabLayout.newTab();
            }
        }

        /**
         * Matches by cadastre number only; an existing feature with no number is compared as
         * empty.
         */
        private boolean contains(CadastreFeature feature) {
            for (CadastreFeature f : features) {
                String cadastreNumber = f.getCadastreNumber();
                String cadastreNumberOrEmpty = cadastreNumber == null ? "" : cadastreNumber;
                if (cadastreNumberOrEmpty.equals(feature.getCadastreNumber())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the fragment recorded for the pager's current position, or null if none is
         * recorded.
         */
        public PanelFragment getRegisteredFragment() {
            if (registeredFragments.isEmpty()) {
                return null;
            }
            return registeredFragments.get(pager.getCurrentItem());
        }

        public CadastreFeature getCurrentFeature() {
            // Indexes by the pager's current item, so the list must not be empty.
            return features.get(pager.getCurrentItem());
        }
    }
}
