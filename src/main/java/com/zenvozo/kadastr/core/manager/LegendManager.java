/*
 * Builds legend groups for the layers panel. The constructor prepares a Retrofit client with
 * custom Attrs and Stat deserializers. getLegendItems walks the configured layer groups. A
 * map-layer group gathers the favorites entry and the legends of its visible services, fetched and
 * filtered by scale. The thematic group takes the legend of the current map service. Labels are
 * deduplicated before each group is added.
 */
package com.zenvozo.kadastr.core.manager;

import android.util.Log;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.models.LayersGroup;
import com.zenvozo.kadastr.core.models.identify.compounds.Attrs;
import com.zenvozo.kadastr.core.models.identify.compounds.AttrsDeserializer;
import com.zenvozo.kadastr.core.models.identify.compounds.Stat;
import com.zenvozo.kadastr.core.models.identify.compounds.StatDeserializer;
import com.zenvozo.kadastr.core.models.layers.legend.Layer;
import com.zenvozo.kadastr.core.models.layers.legend.Legend;
import com.zenvozo.kadastr.core.models.layers.legend.LegendGroup;
import com.zenvozo.kadastr.core.models.layers.legend.LegendResponse;
import com.zenvozo.kadastr.core.models.layers.maplayers.MapLayerGroup;
import com.zenvozo.kadastr.core.models.layers.thematic.ThematicGroup;
import com.zenvozo.kadastr.core.models.main.Item;
import com.zenvozo.kadastr.core.models.main.MapService;
import com.zenvozo.kadastr.core.server.LegendRetrofitAPI;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.kadastr.core.utils.MapServiceParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LegendManager
{
    private transient Retrofit retrofit;
    /**
     * Static, so every instance uses the API created by the most recently constructed
     * LegendManager.
     */
    private static transient LegendRetrofitAPI legendRetrofitAPI;

    public LegendManager()
    {
        super();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Attrs.class, new AttrsDeserializer())
                .registerTypeAdapter(Stat.class, new StatDeserializer())
                .create();
        // The scalars converter comes before Gson, so plain string responses are returned raw and
        // other types go to Gson.
        retrofit = new Retrofit.Builder()
                .client(Utilities.createProxyClient())
                .baseUrl("http://pkk5.rosreestr.ru/arcgis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        legendRetrofitAPI = retrofit.create(LegendRetrofitAPI.class);
    }



    /**
     * Each fetch uses execute(), which blocks the calling thread until the response arrives.
     */
    public ArrayList<LayersGroup> getLegendItems(double currentScale)
    {
        List<LayersGroup> groups = MapServiceParser.getLayersGroups();
        ArrayList<LayersGroup> legendGroups = new ArrayList<>();
        for (LayersGroup group : groups)
        {
            // Each group has its own try, so an exception drops the whole current group, including
            // any legends already gathered for it, while earlier groups stay in the result.
            try
                {

                    if (group instanceof MapLayerGroup)
                    {
                        String suffixUrl;
                        MapService mapService;
                        List<Legend> allLegend = new ArrayList<>();
                        String name = "";

                        for (Item item : group.getChild())
                        {

                            if ("favorites".equals(item.getId()))
                            {
                                // The favorites entry appears only when its layer is visible and
                                // Realm holds a non-deleted favorite. Its 100x100 polygon
                                // thumbnail comes from the favorites layer symbol.
                                boolean visible = LayersVisibilityManager.get("favorites");
                                boolean hasFavorites = RealmGPKGMapLayer.HasFavorites();
                                if (visible && hasFavorites)
                                {
                                    Legend favoritesLegend = new Legend();
                                    favoritesLegend.setLabel(item.getLabel());
                                    favoritesLegend.setImage(RealmGPKGMapLayer.CreateSymbol().getThumbnail(100, 100, Geometry.Type.POLYGON));
                                    allLegend.add(favoritesLegend);
                                    name = group.getLabel();
                                }
                            } else
                            {
                                mapService = MapServiceParser.getServiceById(item.getId());
                                // The name is reassigned for every service item, visible or not,
                                // so the group is titled by the last item processed.
                                name = MapServiceParser.getLegendGroupLabelByMapServiceId(mapService.getId());
                                suffixUrl = "/legend?f=json";

                                // Only visible services are fetched, from the service URL with
                                // "/legend?f=json" appended.
                                if (LayersVisibilityManager.get(mapService.getId()))
                                {
                                    LegendResponse legendResponse = legendRetrofitAPI.loadLegend(mapService.getUrl() + suffixUrl, MapServiceParser.getCustomHeaders()).execute().body();

                                    allLegend.addAll(removeDuplicates(getLegend(legendResponse, mapService, currentScale)));
                                }
                            }
                        }
                        if (!allLegend.isEmpty())
                        {
                            // Duplicates are removed per service and then across the whole group,
                            // keeping the first legend for each label.
                            allLegend = removeDuplicates(allLegend);
                            LegendGroup legendGroup = new LegendGroup("", name, allLegend);
                            legendGroups.add(legendGroup);
                        }

                    } else if (group instanceof ThematicGroup)
                    {
                        List<Legend> allLegend = new ArrayList<>();
                        Application application = (Application)ADE.getContext().getApplicationContext();
                        MapService mapService = application.getCurrentMapService();
                        // Without a current map service the thematic group is skipped.
                        if(mapService == null)
                            continue;

                        String nameTh = ADE.getString(R.string.thematic_map);
                        String suffixUrl = "/legend?f=json";
                        LegendResponse legendResponse = legendRetrofitAPI.loadLegend(mapService.getUrl() + suffixUrl, MapServiceParser.getCustomHeaders()).execute().body();
                        allLegend.addAll(removeDuplicates(getLegend(legendResponse, mapService, currentScale)));
                        if (!allLegend.isEmpty())
                        {
                            allLegend = removeDuplicates(allLegend);
                            LegendGroup legendGroup = new LegendGroup("", nameTh, allLegend);
                            legendGroups.add(legendGroup);
                        }

                    }
                } catch (Exception e)
                {
                    Log.d("", "");
                }
        }
        return legendGroups;
    }

    /**
     * Keeps the first legend for each label in original order and drops null entries. For example,
     * labels a, b, a give a, b. The passed list is changed in place and returned.
     */
    private List<Legend> removeDuplicates(List<Legend> presetList)
    {
        Map<String, Legend> mapTempSet = new LinkedHashMap<>();
        for (Legend presetLegend : presetList)
        {
            if (presetLegend != null && !mapTempSet.containsKey(presetLegend.getLabel()))
            {
                mapTempSet.put(presetLegend.getLabel(), presetLegend);
            }
        }
        presetList.clear();
        presetList.addAll(mapTempSet.values());

        return presetList;
    }

    /**
     * Keeps layers whose id is among the service's layer ids, whose legend is not empty and that
     * are in scale. A layer with exactly one legend entry has that entry relabeled with the layer
     * name, changing the response objects themselves.
     */
    private List<Legend> getLegend(LegendResponse legendResponse, MapService selectedLayer, double currentScale)
    {

        List<Legend> legends = new ArrayList<>();
        List<Layer> shownLayers = new ArrayList<>();

        for (Layer layer : legendResponse.getLayers())
        {
            if (selectedLayer.getLayers().contains(layer.getLayerId()) && !layer.getLegend().isEmpty() && isInScale(currentScale, layer))
            {
                shownLayers.add(layer);
            }
        }
        for (Layer layer : shownLayers)
        {
            if (layer.getLegend().size() == 1)
                layer.getLegend().get(0).setLabel(layer.getLayerName());
            legends.addAll(layer.getLegend());
        }

        return legends;
    }

    /**
     * Visible only strictly between the two limits, both truncated to int: with maxScale 1000 and
     * minScale 50000, a scale of 25000 is in range and 50000 is not. A minScale of 0 sets no limit.
     */
    public boolean isInScale(double currentScale, Layer layer)
    {
        if (layer.getMaxScale().intValue() < currentScale && (layer.getMinScale().intValue() == 0 || currentScale < layer.getMinScale().intValue()))
            return true;
        return false;
    }

}
