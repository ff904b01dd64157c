/*
 * Lets the user pick a base map from a grid. The current choice arrives in the intent under
 * MapFragment.INTENT_KEY_BASEMAP, and the list of choices is read lazily from the working
 * settings. A tap returns the picked BaseMap to the caller with MapFragment.BASEMAP_RESULT_CODE
 * and finishes. Opening the window, pressing back and selecting are each logged to Firebase
 * Analytics. Phones are locked to portrait, while tablets keep their orientation.
 */
package com.zenvozo.kadastr.ui.screen.basemap;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.manager.ExtentManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.main.BaseMap;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.screen.main.main.MapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

@Layout(layoutName = "act_basemap")
public class BasemapActivity extends Activity {
    private List<BaseMap> baseMaps;
    private ImageButton backButton;
    private GridView basemapGridView;
    private BaseMap currentBasemap;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ADE.getBool(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Kept so the adapter can highlight the entry equal to it through getCurrentBaseMap.
        currentBasemap = (BaseMap) getIntent().getSerializableExtra(MapFragment.INTENT_KEY_BASEMAP);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("basemap_show_window", bundle);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
    }

    @Override
    protected void onFindViews() {
        backButton = findViewById(R.id.basemap_back_button);
        basemapGridView = findViewById(R.id.basemap_grid_view);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        // The array is sized to the list, so toArray fills it in list order and grid positions
        // stay equal to indexes in baseMaps.
        BaseMap[] baseMapArr = new BaseMap[getBaseMaps().size()];
        basemapGridView.setAdapter(new BasemapAdapter(this, getBaseMaps().toArray(baseMapArr)));
    }

    @Override
    protected void onSetListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("basemap_click_back", bundle);
                finish();
            }
        });
        basemapGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads the baseMaps field directly; getBaseMaps filled it when the adapter was
                // built, and taps can only come from that adapter's cells. A null entry still
                // returns a result, but the event then has no basemap_id.
                if (baseMaps.get(position) != null) {
                    bundle.putString("basemap_id", baseMaps.get(position).getId());
                }
                firebaseAnalytics.logEvent("basemap_select", bundle);
                Intent data = new Intent();
                data.putExtra(MapFragment.INTENT_KEY_BASEMAP, baseMaps.get(position));
                // The caller recognises a selection by this result code, not by RESULT_OK.
                setResult(MapFragment.BASEMAP_RESULT_CODE, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private List<BaseMap> getBaseMaps() {
        // Fetched once per activity and cached, so later calls return the same list even if the
        // settings change meanwhile.
        if (baseMaps == null)
            baseMaps = SettingsManager.getWorkingMain().getKadastrru().getBaseMaps();
        return baseMaps;
    }

    public BaseMap getCurrentBaseMap() {
        return currentBasemap;
    }
}
