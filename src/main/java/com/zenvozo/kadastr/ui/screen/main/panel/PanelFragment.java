/*
 * Shows one cadastre feature in a sliding panel page. The page has a header with the caption or
 * number and the type, a coordinates row, a list of full-info rows, and buttons to share, add to
 * favorites, zoom, route and retry. newInstance sets the feature, point and shared UserState
 * before the view exists. onPostFindViews fills the page, and set() later swaps in another feature
 * on the same adapter. Full info arrives through the FullInfoLoadListener callbacks, once from
 * cache and once from the server. Favorite status, read from the Realm opened in onCreate, decides
 * the star icon and whether the number field accepts typing as a caption.
 */
package com.zenvozo.kadastr.ui.screen.main.panel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.controls.ui.panel.PanelHelper;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.models.identify.RouteAPI;
import com.zenvozo.kadastr.core.models.identify.compounds.Center;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.zenvozo.kadastr.core.utils.KadastrPanelHelper;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@Layout(layoutName = "frg_panel_page")
public class PanelFragment extends Fragment<MainActivity> implements FullInfoLoadListener {
    /**
     * Built by appending the class simple name to a fixed prefix. addToFavorites broadcasts it,
     * with the feature under PanelPager.FEATURE_INTENT_KEY, when a new favorite has no full info
     * yet.
     */
    public final static String UPDATE_FEATURE_ACTION = "update_feature_action" +
            PanelFragment.class.getSimpleName();

    private RelativeLayout shortContent;
    private RelativeLayout coordsLayout;
    private TextView cadastreType;
    private TextView coordinates;
    private EditText cadastreNumber;
    private PanelAdapter panelAdapter;
    private RecyclerView contentListView;

    /**
     * Set by set(): true when the feature already carries full info, false while the list still
     * waits for it.
     */
    private boolean isTaskStarted = false;
    /**
     * Each flag holds the latest outcome of one source. A success clears it and a failure sets it,
     * and the retry view appears only while both are set.
     */
    private boolean serverDidFail = false;
    private boolean cacheDidFail = false;

    private View retryBack;
    private View retryButton;
    private ImageButton shareButton;
    private ImageButton favoritesButton;
    private ImageView routeButton;
    private ProgressBar progressBarList;

    private CadastreFeature feature;
    private GeoPoint geoPoint;
    private CoordinateTypeManager coordinateTypeManager = new CoordinateTypeManager();

    private ImageView geoPointCoordsIcon;

    private KadastrPanelHelper panelHelper;
    private SlidingUpPanelLayout.PanelSlideListener slideListener;
    private Realm realm;
    /**
     * Set when the number field is tapped while the panel is not expanded. onPanelExpanded reads
     * it to focus the field and open the keyboard, then resets it.
     */
    private boolean shouldShowKeyboard = false;
    /**
     * Shared object handed in by newInstance. It may be null, in which case onUserDidInteract does
     * nothing.
     */
    private UserState userState;

    /**
     * The values go straight into fields, not into an arguments Bundle. They persist only because
     * onCreate retains the instance across configuration changes.
     */
    static PanelFragment newInstance(CadastreFeature feature, GeoPoint geoPoint, UserState userState) {
        PanelFragment result = new PanelFragment();
        result.userState = userState;
        result.feature = feature;
        result.geoPoint = geoPoint;
        return result;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps feature, geoPoint, userState and realm when the activity is
        // recreated. The view callbacks then run again on the same object.
        setRetainInstance(true);
        // The activity's panel helper is used for expand, anchor and collapse. It also receives
        // the slide listener registered in onSetListeners.
        panelHelper = getCastActivity().getPanelHelper();
        // This Realm instance is used for every favorite lookup and toggle, and closed in
        // onDestroy. Callers check isClosed() before querying it.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroyView() {
        // The slide listener added for this view goes with it.
        panelHelper.removeSlideListener(slideListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closed after the view is gone. The isClosed() checks in onPostFindViews and set() depend
        // on this order.
        realm.close();
        super.onDestroy();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        shortContent = (RelativeLayout) findViewById(R.id.frg_page_short_content);
        coordsLayout = (RelativeLayout) findViewById(R.id.frg_page_coords);
        cadastreNumber = (EditText) findViewById(R.id.frg_page_cadastre_number);
        cadastreType = (TextView) findViewById(R.id.frg_page_cadastre_type);
        coordinates = (TextView) findViewById(R.id.frg_page_coordinates);
        retryBack = findViewById(R.id.frg_page_retry_back);
        retryButton = findViewById(R.id.frg_page_retry);
        shareButton = (ImageButton) findViewById(R.id.frg_page_share);
        favoritesButton = (ImageButton) findViewById(R.id.frg_page_favorites);
        geoPointCoordsIcon = (ImageView) findViewById(R.id.frg_page_coordinates_icon);
        routeButton = (ImageView) findViewById(R.id.frg_page_coordinates_route);
        progressBarList = (ProgressBar) findViewById(R.id.frg_page_list_progress_bar);
        contentListView = (RecyclerView) findViewById(R.id.frg_page_list_content);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // Each lookup step may yield null, and a failing hide() is swallowed. In every one of
        // these cases the method simply returns.
        if (feature == null) {
            // Nothing to show - hide the panel
            MainActivity main = getCastActivity();
            if (main == null) {
                return;
            }
            PanelHelper panelHelper = main.getPanelHelper();
            if (panelHelper == null) {
                return;
            }
            try {
                panelHelper.hide();
            } catch (Exception e) {
                return;
            }
        } else {
            // The header is filled before the coordinate row. The coordinate row may start an
            // asynchronous load that calls setNumberAndType again when it finishes.
            setNumberAndType();
            setGeoPoint();

            // The adapter starts empty. Rows are added later by set(), by the expand and anchor
            // callbacks, or by onFullInfoLoaded.
            panelAdapter = new PanelAdapter(this, new ArrayList<>());
            contentListView.setAdapter(panelAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            contentListView.setLayoutManager(layoutManager);

            if (!realm.isClosed()) {
                FavoriteItem item = getFavoriteItem();
                // An item flagged as deleted counts as not a favorite, so it shows the empty star.
                if (item != null && (!FavoritesParser.isFavoriteDeleted(item)))
                    favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));
                else {
                    cadastreNumber.setInputType(InputType.TYPE_NULL);
                    favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite));
                }
            }
        }
    }

    /**
     * Needs the view and panelAdapter to exist, and the adapter is created only in onPostFindViews
     * when a feature was present. It also needs a non-null feature, since it reads getFullInfo()
     * without a check.
     */
    public void set(CadastreFeature feature) {
        this.feature = feature;
        setNumberAndType();
        setGeoPoint();
        if (feature.getFullInfo() != null)
            getPanelAdapter().addCollection(feature.getFullInfo().getRows());

        getPanelAdapter().notifyDataSetChanged();

        // When full info is already there, nothing is pending, so the spinner hides. Otherwise the
        // spinner stays until onFullInfoLoaded or onFullInfoFailed.
        if (feature.getFullInfo() != null) {
            setTaskStarted(true);
            progressBarList.setVisibility(View.GONE);
        } else {
            setTaskStarted(false);
            progressBarList.setVisibility(View.VISIBLE);
        }

        if (realm.isClosed())
            return;

        FavoriteItem item = getFavoriteItem();
        // Only a live favorite gets TYPE_CLASS_TEXT so the caption can be typed. TYPE_NULL keeps
        // the soft keyboard from opening for other features.
        if (item != null && (!FavoritesParser.isFavoriteDeleted(item))) {
            cadastreNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));
        } else {
            cadastreNumber.setInputType(InputType.TYPE_NULL);
            favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite));
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        cadastreNumber.setOnClickListener(view -> {

            Bundle param = new Bundle();
            getCastActivity().getFirebaseAnalytics().logEvent("identify_begin_edit_caption", param);

            // if user did start editing in favorite cards - show keyboard immediately
            // else - keyboard will be show on expanding and only when user did tap card
            final boolean favoriteState = getFavoriteItem() != null;

            // There are three cases. If the panel is not expanded, it expands and the keyboard
            // waits for onPanelExpanded, only when an item exists. If it is expanded and an item
            // exists, the keyboard opens now. Otherwise only the analytics event is logged.
            if (panelHelper.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                onUserDidInteract();
                panelHelper.expand();
                shouldShowKeyboard = favoriteState;
            } else if (favoriteState) {
                onUserDidInteract();
                cadastreNumber.requestFocus();
                // Focusable-in-touch-mode is switched on just long enough to take focus and
                // request the keyboard. It is switched off again afterwards, so later taps still
                // reach the click listener.
                cadastreNumber.setFocusableInTouchMode(true);
                cadastreNumber.requestFocus();

                InputMethodManager imm = (InputMethodManager) getCastActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

                cadastreNumber.setFocusableInTouchMode(false);
                shouldShowKeyboard = false;
            }
        });

        cadastreNumber.setOnEditorActionListener((v, actionId, event) -> {
            // A null event covers IME actions sent without a key event. DONE and an Enter key-down
            // also save. Returning false leaves the action unconsumed, so default handling still
            // runs.
            if (event == null
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
            )
            ) {
                onUserDidInteract();
                saveTitle();
            }
            return false;
        });

        // Copies the coordinates exactly as currently shown, in DD or DMS form, and confirms with
        // a toast.
        coordsLayout.setOnLongClickListener(v -> {
            onUserDidInteract();
            ClipboardManager clipboard = (ClipboardManager) getCastActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", coordinates.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(), R.string.value_copied, Toast.LENGTH_SHORT).show();

            Bundle params = new Bundle();
            getCastActivity().getFirebaseAnalytics().logEvent("identify_copy_coordinates", params);

            return true;
        });

        // A tap toggles the coordinate format, but only once geoPoint is known.
        coordsLayout.setOnClickListener(v -> {
            if (geoPoint != null) {
                onUserDidInteract();
                switchCoordinatesType();
            }
        });

        // Copies the header text, which is the caption when one is set and the cadastre number
        // otherwise. No toast is shown here.
        shortContent.setOnLongClickListener(v -> {
            onUserDidInteract();
            ClipboardManager clipboard = (ClipboardManager) getCastActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", cadastreNumber.getText());
            clipboard.setPrimaryClip(clip);

            Bundle params = new Bundle();
            getCastActivity().getFirebaseAnalytics().logEvent("identify_copy_cad_num", params);

            return true;
        });

        shortContent.setOnClickListener(v -> {

            Bundle params = new Bundle();
            getCastActivity().getFirebaseAnalytics().logEvent("identify_click_header", params);

            // Collapsed goes to anchored and expanded goes to collapsed. Any other panel state
            // ignores the tap apart from the analytics event.
            if (panelHelper.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                onUserDidInteract();
                panelHelper.anchor();
            } else if (panelHelper.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                onUserDidInteract();
                panelHelper.collapse();
            }
        });

        shareButton.setOnClickListener(v -> {
            onUserDidInteract();

            Intent sendIntent = new Intent();
            ActionManager actionManager = new ActionManager();

            // If createActionUrl returns null, the link line is empty. Otherwise the shared text
            // is the type, a space, the number, a newline, then the open-in-app label and the URL.
            String linkText = actionManager.createActionUrl(feature) != null ? getString(R.string.share_open_in_app) + " " + actionManager.createActionUrl(feature) : "";
            String sendText = FeatureParser.getTypeString(feature) + " " + feature.getCadastreNumber() + "\n" + linkText;

            Bundle params = new Bundle();
            params.putString("cadastre_number", feature.getCadastreNumber());
            params.putString("cadastre_type", feature.getCadastreTypeKey());
            params.putString("branch_url", actionManager.createActionUrl(feature));
            getCastActivity().getFirebaseAnalytics().logEvent("identify_click_share", params);

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
            sendIntent.setType("text/plain");

            startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app)));

            // This runs right after the chooser is started, not after the user finishes sharing.
            getCastActivity().getEventsHandler().onShareDidComplete();
        });

        favoritesButton.setOnClickListener(v -> {
            onUserDidInteract();
            addToFavorites(feature);
        });

        geoPointCoordsIcon.setOnClickListener(view -> {

            onUserDidInteract();

            Bundle params = new Bundle();
            getCastActivity().getFirebaseAnalytics().logEvent("identify_zoom_to_coordinates", params);

            setExtent(feature, true);
        });

        routeButton.setOnClickListener(view -> {
            onUserDidInteract();
            onRoute(geoPoint, getCastActivity());
        });

        retryButton.setOnClickListener(view -> {
            onUserDidInteract();
            loadFullInfo();
        });

        // The listener is kept in a field so that onDestroyView can remove the exact instance. A
        // new one is added each time listeners are set up for a view.
        panelHelper.addSlideListener(slideListener = new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View view) {
                // Collapsing the panel commits any caption being edited.
                saveTitle();
            }

            @Override
            public void onPanelExpanded(View view) {
                // Rows are re-added on expand, and again on anchor, in case full info reached the
                // feature after the page was filled.
                if (feature != null && feature.getFullInfo() != null) {
                    getPanelAdapter().addCollection(feature.getFullInfo().getRows());
                    getPanelAdapter().notifyDataSetChanged();
                }
                boolean favoriteState = getFavoriteItem() != null;

                // The keyboard opens only if a tap asked for it and a favorite item exists. A
                // failure to reach the input service is logged, and the flags are still reset.
                if (shouldShowKeyboard && favoriteState) {
                    cadastreNumber.requestFocus();
                    cadastreNumber.setFocusableInTouchMode(true);
                    cadastreNumber.requestFocus();

                    try {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }

                    cadastreNumber.setFocusableInTouchMode(false);
                    shouldShowKeyboard = false;
                }
            }

            @Override
            public void onPanelAnchored(View view) {
                if (feature != null && feature.getFullInfo() != null) {
                    getPanelAdapter().addCollection(feature.getFullInfo().getRows());
                    getPanelAdapter().notifyDataSetChanged();
                }
                // Anchoring always returns the list to its first row.
                scrollToStart();
            }

            @Override
            public void onPanelHidden(View view) {
            }

            @Override
            public void onPanelBeforeHidden(View view) {
            }
        });
    }

    /**
     * Shows the spinner, then hands the feature to PanelPager. Results come back through
     * onFullInfoLoaded or onFullInfoFailed on this fragment.
     */
    private void loadFullInfo() {
        if (feature == null) {
            return;
        }
        progressBarList.setVisibility(View.VISIBLE);
        PanelPager.loadFullInfo(feature, this);
    }

    /**
     * Uses the field Realm, so it must not be called after onDestroy. It can return an item
     * flagged as deleted.
     */
    private FavoriteItem getFavoriteItem() {
        return FavoriteService.Companion.GetFavoriteItemByFeature(realm, feature);
    }

    /**
     * Acts only when a favorite item exists. Non-blank text becomes the feature caption. Blank
     * text clears the caption and setNumberAndType puts the number back. If the text equals the
     * item's cadastre number, the caption is set in memory but nothing is persisted. Any exception
     * is swallowed.
     */
    public void saveTitle() {
        try {
            FavoriteItem item = getFavoriteItem();

            if (item != null) {
                Bundle params = new Bundle();
                getCastActivity().getFirebaseAnalytics().logEvent("identify_end_edit_caption", params);

                String cadaster = cadastreNumber.getText().toString();

                // Moving focus to the list takes it away from the number field after editing.
                contentListView.requestFocus();

                if (!cadastreNumber.getText().toString().equals("")) {
                    feature.setCaption(cadaster);
                } else {
                    feature.setCaption(null);
                    setNumberAndType();
                }

                if (cadaster.equals(item.getCadastreNumber())) {
                    return;
                }

                cadastreNumber.setFocusableInTouchMode(false);
                FavoritesParser.setCaption(item, feature.getCaption(), getCastActivity());
            }
        } catch (Exception ignore) {

        }
    }

    public void switchCoordinatesType() {
        if (geoPoint != null) {
            // The coordinate type is switched through a static call. formatCoordinates reads that
            // shared type, so the format applies beyond this page.
            CoordinateTypeManager.CoordinateType.switchCoordinateType();
            String coordinatesString = formatCoordinates(geoPoint);
            coordinates.setText(coordinatesString);
        }
    }

    private void onUserDidInteract() {
        if (userState == null) {
            return;
        }

        userState.didInteract = true;
    }

    /**
     * Static and null-tolerant, so any Activity can call it; it returns silently without a point
     * or an activity. The dialog lists the two route providers by caption. The callback finds the
     * chosen provider by matching its caption text, so the two captions must differ.
     */
    public static void onRoute(GeoPoint geoPoint, Activity activity) {
        if (geoPoint == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        Bundle params = new Bundle();
        activity.getFirebaseAnalytics().logEvent("route_start", params);

        new MaterialDialog.Builder(activity)
                .content(R.string.route_choose_app)
                .items(activity.getString(RouteAPI.yandex.getCaptionRID()), activity.getString(RouteAPI.dva_gis.getCaptionRID()))
                .itemsCallback((dialog, itemView, position, text) -> {
                    for (RouteAPI api : new ArrayList<>(Arrays.asList(RouteAPI.yandex, RouteAPI.dva_gis))) {
                        if (!activity.getString(api.getCaptionRID()).equals(text)) continue;

                        activity.getFirebaseAnalytics().logEvent(api.getLogEvent(), new Bundle());

                        Intent intent = api.getIntent(geoPoint);
                        PackageManager packageManager = activity.getPackageManager();

                        // If no activity resolves the provider's route intent, the market intent
                        // is tried. If that fails too, intent becomes null and a toast is shown
                        // instead.
                        boolean isIntentSafe = packageManager.queryIntentActivities(intent, 0).size() > 0;
                        if (!isIntentSafe) {
                            intent = api.getMarketIntent();
                            isIntentSafe = packageManager.queryIntentActivities(intent, 0).size() > 0;
                            if (!isIntentSafe) intent = null;
                        }

                        if (intent != null) activity.startActivity(intent);
                        else
                            Toast.makeText(activity, R.string.route_choose_app_error, Toast.LENGTH_SHORT).show();

                        break;
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Toggles between three states. With no item, a favorite is created and the field becomes
     * editable. An item flagged as deleted is restored by clearing the flag and stamping the
     * update time, and the field becomes editable again. Any other item is deleted and the field is locked again. Everything runs inside
     * the Realm transaction, so the direct setter calls are allowed.
     */
    private void addToFavorites(CadastreFeature feature) {
        // The transaction runs synchronously on the calling thread, so the UI updates inside it
        // happen at once. The lambda's realm parameter shadows the field but is the same default
        // instance. One param Bundle serves both the add and the remove events.
        realm.executeTransaction(realm -> {
            Bundle param = new Bundle();
            param.putString("cadastre_number", feature.getCadastreNumber());
            param.putString("cadastre_type", feature.getCadastreTypeKey());

            FavoriteItem item = FavoriteService.Companion.GetFavoriteItemByFeature(realm, feature);

            if (item == null) {
                cadastreNumber.setInputType(InputType.TYPE_CLASS_TEXT);

                FavoritesParser.createFavoriteFromFeature(feature, getCastActivity());

                getCastActivity().getFirebaseAnalytics().logEvent("identify_add_to_favorites", param);
                favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));

                // A new favorite without full info triggers the broadcast so that receivers can
                // update the feature.
                if (feature.getFullInfo() == null) {
                    Intent updateIntent = new Intent(UPDATE_FEATURE_ACTION);
                    updateIntent.putExtra(PanelPager.FEATURE_INTENT_KEY, feature);
                    getCastActivity().sendBroadcast(updateIntent);
                }
            } else if (FavoritesParser.isFavoriteDeleted(item)) {
                cadastreNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                getCastActivity().getFirebaseAnalytics().logEvent("identify_add_to_favorites", param);
                favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));

                if (feature.getFullInfo() == null) {
                    Intent updateIntent = new Intent(UPDATE_FEATURE_ACTION);
                    updateIntent.putExtra(PanelPager.FEATURE_INTENT_KEY, feature);
                    getCastActivity().sendBroadcast(updateIntent);
                }

                FavoritesUserData userData = item.getFavoritesUserData();
                // A restored item may lack user data, so the object is created inside the
                // transaction before the flag is cleared.
                if (userData == null)
                    item.setFavoritesUserData(userData = realm.createObject(FavoritesUserData.class));
                userData.setDeleted(false);
                userData.setUpdateTime(new Date());
            } else {
                FavoritesParser.deleteFavorite(item, getCastActivity());

                getCastActivity().getFirebaseAnalytics().logEvent("identify_remove_from_favorites", param);
                cadastreNumber.setInputType(InputType.TYPE_NULL);
                favoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite));
            }
        });
    }

    private void setExtent(CadastreFeature feature, boolean focus) {
        getCastActivity().getMapFragment().setExtent(feature, focus);
    }

    public PanelAdapter getPanelAdapter() {
        return panelAdapter;
    }

    public void scrollToStart() {
        contentListView.scrollToPosition(0);
    }

    /**
     * The star is visible only when the feature reports empty coordinates. The caption wins over
     * the number, and the text is wrapped in a font tag rendered through Html.fromHtml.
     */
    private void setNumberAndType() {
        if (feature != null) {
            View star = findViewById(R.id.frg_page_cadastre_number_star);
            if (feature.getCoordinatesAreEmpty()) {
                star.setVisibility(View.VISIBLE);
            } else {
                star.setVisibility(View.GONE);
            }

            String number;
            if (feature.getCaption() != null)
                number = "<font color=#4187B3>" + feature.getCaption() + "</font>";
            else
                number = "<font color=#4187B3>" + feature.getCadastreNumber() + "</font>";

            cadastreNumber.setText(Html.fromHtml(number));
            cadastreType.setText(FeatureParser.getTypeString(feature));
        }
    }

    /**
     * A known point is formatted at once. Otherwise a loading text shows while the feature's geo
     * object loads. The callback turns the center into a WGS84 point, stores it in geoPoint and
     * formats it, or shows the no-extent text when there is no center. It then refreshes the
     * header so the star matches the loaded state. Exceptions in the callback are ignored, and it
     * returns null.
     */
    private void setGeoPoint() {
        if (feature != null) {
            coordsLayout.setVisibility(View.VISIBLE);
            if (geoPoint == null) {
                String loading = getString(R.string.coordinates_loading);
                coordinates.setText(Html.fromHtml(loading));
                feature.getGeoObjectLoader().load(old -> {
                    try {
                        Center center = feature.getCenter();
                        String coords;
                        if (center == null)
                            coords = "</font><font color=#FF6633>" + ADE.getString(R.string.no_extent) + "</font>";
                        else {
                            // center comes in Web Mercator (102100)
                            geoPoint = new GeoPoint(
                                    center.getX().doubleValue(),
                                    center.getY().doubleValue(),
                                    new SpatialReference(102100)
                            ).castToProjection(SpatialReference.wgs84());
                            coords = formatCoordinates(geoPoint);

                        }
                        coordinates.setText(Html.fromHtml(coords));
                        setNumberAndType();
                    } catch (Exception ignore) {
                    }
                    return null;
                });

            } else {
                String coords = formatCoordinates(geoPoint);
                coordinates.setText(Html.fromHtml(coords));
            }
        }
    }

    /**
     * Reads the coordinate type from static state, so every page shows the same format. Both
     * branches project the given point to WGS84 in place. Latitude comes first, then longitude.
     * Any other type value returns an empty string.
     */
    String formatCoordinates(GeoPoint geoPoint) {
        String coords = "";
        CoordinateTypeManager.CoordinateType coordinateType = CoordinateTypeManager.getCoordinateType();
        switch (coordinateType) {
            case DMS: //dms string
                geoPoint.project(SpatialReference.wgs84());
                Object[] longitudeParts = UnitConverter.translateDecimalDegreesToDMS(geoPoint.x);
                Object[] latitudeParts = UnitConverter.translateDecimalDegreesToDMS(geoPoint.y);
                // The hemisphere comes from the sign of the degree part, and a degree part of 0
                // gives S or W. Example: parts 55, 45 and 20.5 give 55°45'20.50"N, and −37, 12 and
                // 3.0 give 37°12'3.00"W.
                String NS = ((Integer) latitudeParts[0]) > 0 ? "N" : "S";
                String EW = ((Integer) longitudeParts[0]) > 0 ? "E" : "W";
                NumberFormat f = new DecimalFormat("#0.00");

                String latitudeString = Integer.toString(Math.abs((Integer) latitudeParts[0])) + "°" + Integer.toString(Math.abs((Integer) latitudeParts[1])) + "'" + f.format(Math.abs((Double) latitudeParts[2])) + "\"" + NS;
                latitudeString += ", ";
                String longitudeString = Integer.toString(Math.abs((Integer) longitudeParts[0])) + "°" + Integer.toString(Math.abs((Integer) longitudeParts[1])) + "'" + f.format(Math.abs((Double) longitudeParts[2])) + "\"" + EW;

                return latitudeString + longitudeString;
            case DD: //dd string
                geoPoint.project(SpatialReference.wgs84());
                // Rounded half-up to 8 decimals and printed as a double. Example: a y of
                // 55.123456789 prints as 55.12345679, giving "55.12345679, " followed by the
                // longitude.
                String latitudeDecimal = (new BigDecimal(geoPoint.y)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue() + ", ";
                String longitudeDecimal = (new BigDecimal(geoPoint.x)).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue() + "";

                return latitudeDecimal + longitudeDecimal;
        }
        return coords;
    }

    /**
     * Clears the failure flag of the source that answered and hides the retry view. Results for
     * another cadastre number are dropped. A cache result is also dropped once the list holds more
     * than one row, so cache data only fills a list that is still empty or nearly so.
     */
    @Override
    public void onFullInfoLoaded(FeatureFullInfo fullInfo, boolean cache) {
        if (cache) {
            cacheDidFail = false;
        } else {
            serverDidFail = false;
        }

        retryBack.setVisibility(View.GONE);

        if (!fullInfo.getCadastreNumber().equals(feature.getCadastreNumber()))
            return;

        if (cache && (contentListView.getAdapter() != null && contentListView.getAdapter().getItemCount() > 1))
            return;

        getPanelAdapter().addCollection(fullInfo.getRows());
        getPanelAdapter().notifyDataSetChanged();
        progressBarList.setVisibility(View.GONE);
    }

    @Override
    public void onFullInfoFailed(boolean cache) {
        if (cache) {
            cacheDidFail = true;
        } else {
            serverDidFail = true;
        }

        progressBarList.setVisibility(View.GONE);

        if (cacheDidFail && serverDidFail) {
            retryBack.setVisibility(View.VISIBLE);
        }
    }

    public RecyclerView getContentListView() {
        return contentListView;
    }

    public boolean isTaskStarted() {
        return isTaskStarted;
    }

    public void setTaskStarted(boolean taskStarted) {
        isTaskStarted = taskStarted;
    }


    /**
     * Serializable, so it can be stored in a Bundle or an Intent extra. Its one flag is set by
     * onUserDidInteract whenever a handler registers a user action on the page.
     */
    public static class UserState implements Serializable {
        private static final long serialVersionUID = 7453139902334686092L;

        private boolean didInteract = false;

        public boolean isDidInteract() {
            return didInteract;
        }

        public void setDidInteract(boolean didInteract) {
            this.didInteract = didInteract;
        }
    }
}
