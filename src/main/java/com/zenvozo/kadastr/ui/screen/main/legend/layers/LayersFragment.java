/*
 * Builds the layers screen at runtime by appending a header and rows to one container for each
 * parsed group. The group's type decides the rows: a base-map picker row, thematic checkboxes that
 * act as a single choice, a legend status line filled in later, or plain checkboxes bound to
 * LayersVisibilityManager. Changing a switch or the thematic map calls reloadLayers, which removes
 * and recreates the service layers on the map fragment's MapView. The favourites switch is the
 * exception and rebuilds only that layer.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.layers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.manager.LayersVisibilityManager;
import com.zenvozo.kadastr.core.manager.LegendManager;
import com.zenvozo.kadastr.core.models.LayersGroup;
import com.zenvozo.kadastr.core.models.layers.basemap.BaseMapGroup;
import com.zenvozo.kadastr.core.models.layers.legend.Legend;
import com.zenvozo.kadastr.core.models.layers.legend.LegendGroup;
import com.zenvozo.kadastr.core.models.layers.thematic.ThematicGroup;
import com.zenvozo.kadastr.core.models.main.Item;
import com.zenvozo.kadastr.core.models.main.MapService;
import com.zenvozo.kadastr.core.utils.MapServiceParser;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.basemap.BasemapActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MapFragment;
import com.zenvozo.web_utils.util.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers screen, built from the settings groups: the base map, layers switched on and off (the
 * favourites too), one thematic map at a time, and the legend at the map's scale.
 */
@Layout(layoutName = "frg_layers")
public class LayersFragment extends Fragment<MainActivity> {

    private LinearLayout list;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        list = findViewById(R.id.frg_layers_list);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        for (LayersGroup group : MapServiceParser.getLayersGroups()) {
            addText(group.getLabel(), R.style.LayersHeader);
            if (group instanceof BaseMapGroup) {
                addText(getString(R.string.layers_choose_basemap), R.style.LayersRow).setOnClickListener(v -> {
                    // the map takes the result, as from its own button
                    MapFragment mapFragment = getCastActivity().getMapFragment();
                    // The intent carries the currently selected base map under MapFragment's key.
                    mapFragment.startActivityForResult(new Intent(getCastActivity(), BasemapActivity.class).putExtra(MapFragment.INTENT_KEY_BASEMAP, mapFragment.getSelectedBaseMap()), MapFragment.BASEMAP_REQUEST_CODE);
                });
            } else if (group instanceof ThematicGroup) {
                addThematicMaps(group.getChild());
            } else if (group instanceof LegendGroup) {
                // The empty row becomes the legend's status line. The legend rows arrive later and
                // are appended to the end of the list, so they can land after groups that come
                // later.
                loadLegend(addText("", R.style.LayersRow));
            } else {
                for (Item item : group.getChild()) {
                    // Each checkbox starts from the visibility stored for the item's id.
                    CheckBox checkBox = addCheckBox(item, LayersVisibilityManager.get(item.getId()));
                    checkBox.setOnCheckedChangeListener((button, checked) -> {
                        LayersVisibilityManager.put(item.getId(), checked);
                        // The favourites switch only rebuilds its own layer and redraws the map.
                        // Any other id rebuilds all service layers.
                        if ("favorites".equals(item.getId())) {
                            getCastActivity().getMapFragment().setupFavoritesLayer();
                            getCastActivity().getMapFragment().getMapView().invalidate();
                        } else {
                            reloadLayers();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_layers_back).setOnClickListener(v ->
                getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit());
    }

    private TextView addText(String text, int style) {
        TextView textView = new TextView(getContext(), null, 0, style);
        textView.setText(text);
        list.addView(textView);
        return textView;
    }

    private CheckBox addCheckBox(Item item, boolean checked) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(item.getLabel());
        checkBox.setChecked(checked);
        list.addView(checkBox);
        return checkBox;
    }

    // The chosen thematic map is drawn over the layers; choosing it again takes it away.
    private void addThematicMaps(List<Item> items) {
        Application application = (Application) getApplicationContext();
        List<CheckBox> checkBoxes = new ArrayList<>();
        for (Item item : items) {
            // Each checkbox is compared with the stored thematic service's condition value. When
            // there is no current service or no condition, every box starts unchecked.
            MapService current = application.getCurrentMapService();
            CheckBox checkBox = addCheckBox(item, current != null && current.getCondition() != null
                    && item.getId().equals(current.getCondition().getValue()));
            checkBoxes.add(checkBox);
            // A click listener is used instead of a change listener, so the setChecked calls in
            // the loop below start no further handling.
            checkBox.setOnClickListener(v -> {
                for (CheckBox other : checkBoxes) {
                    // After a click, only the clicked box keeps its toggled state and all others
                    // are cleared. For example, clicking the map that is already checked leaves
                    // every box unchecked and the thematic service null.
                    other.setChecked(other == v && checkBox.isChecked());
                }
                // The service is looked up by the item id, or set to null when the box ends up
                // unchecked.
                application.setCurrentMapService(checkBox.isChecked() ? MapServiceParser.getServiceById(item.getId()) : null);
                reloadLayers();
            });
        }
    }

    // The service layers are made anew from the switches and the thematic map.
    private void reloadLayers() {
        MapFragment mapFragment = getCastActivity().getMapFragment();
        MapView mapView = mapFragment.getMapView();
        // Iterates over a copy, since layers are removed inside the loop.
        for (MapLayer layer : new ArrayList<>(mapView.getLayers())) {
            // the base map has priority 0
            if (layer.getPriority() > 0 && !(layer instanceof RealmGPKGMapLayer)) {
                // Layers with priority 0 or below and every RealmGPKGMapLayer are kept; all others
                // are removed before being recreated.
                mapView.removeLayer(layer);
            }
        }
        // The services are copied so that the thematic one is added only to this local list, which
        // puts it last.
        List<MapService> services = new ArrayList<>(MapServiceParser.getUniqueMapServices());
        MapService thematic = ((Application) getApplicationContext()).getCurrentMapService();
        if (thematic != null) {
            services.add(thematic);
        }
        for (MapService service : services) {
            MapLayer layer = mapFragment.createCacheLayer(service);
            if (layer != null) {
                mapView.addLayer(layer);
            }
        }
    }

    // The legend comes from the map services, off the main thread.
    private void loadLegend(TextView status) {
        double scale;
        try {
            // On IllegalStateException the status shows the empty text and no thread is started.
            scale = getCastActivity().getLegendFragment().getScale();
        } catch (IllegalStateException e) {
            // the map draws nothing yet
            status.setText(R.string.layers_legend_empty);
            return;
        }
        status.setText(R.string.layers_legend_loading);
        // The legend is fetched on a new thread, and the result is posted back to the list's
        // thread before any view is touched.
        new Thread(() -> {
            List<LayersGroup> groups = new LegendManager().getLegendItems(scale);
            list.post(() -> {
                // If the fragment was removed while loading, the result is dropped, because
                // getString and getContext need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                // The status line is cleared once there is a legend, or shows the empty text when
                // none came back.
                status.setText(groups.isEmpty() ? getString(R.string.layers_legend_empty) : "");
                for (LayersGroup group : groups) {
                    addText(group.getLabel(), R.style.LayersRow);
                    // Each group is cast to LegendGroup, so getLegendItems must return only legend
                    // groups.
                    for (Legend legend : ((LegendGroup) group).getLegends()) {
                        addLegend(legend);
                    }
                }
            });
        }).start();
    }

    private void addLegend(Legend legend) {
        LinearLayout row = new LinearLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        Bitmap image = legend.getImage();
        // A ready bitmap is used first, then decoded base64 data. With neither, the image view
        // gets null.
        if (image == null && legend.getImageData() != null) {
            image = BitmapUtils.decodeBase64(legend.getImageData());
        }
        imageView.setImageBitmap(image);
        row.addView(imageView);
        TextView label = new TextView(getContext(), null, 0, R.style.LayersRow);
        label.setText(legend.getLabel());
        row.addView(label);
        list.addView(row);
    }
}
