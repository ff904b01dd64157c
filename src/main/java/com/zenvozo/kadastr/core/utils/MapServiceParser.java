/*
 * Answers questions about map services, layer groups, HTTP headers and tile settings from one
 * cached Kadastrru configuration object. Every public lookup goes through getMainParameters. That
 * method takes the working configuration from SettingsManager on the first call and returns that
 * same instance from then on, so later changes to the working settings are not seen here. Service
 * lookups scan the map service list in order, matching by id, URL or condition value. Layer groups
 * are built from the settings groups in their listed order.
 */
package com.zenvozo.kadastr.core.utils;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.manager.LayersVisibilityManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.LayersGroup;
import com.zenvozo.kadastr.core.models.layers.basemap.BaseMapGroup;
import com.zenvozo.kadastr.core.models.layers.legend.LegendGroup;
import com.zenvozo.kadastr.core.models.layers.maplayers.MapLayerGroup;
import com.zenvozo.kadastr.core.models.layers.thematic.ThematicGroup;
import com.zenvozo.kadastr.core.models.main.FullMapService;
import com.zenvozo.kadastr.core.models.main.Group;
import com.zenvozo.kadastr.core.models.main.HttpHeader;
import com.zenvozo.kadastr.core.models.main.Item;
import com.zenvozo.kadastr.core.models.main.Kadastrru;
import com.zenvozo.kadastr.core.models.main.MapService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapServiceParser {

    private MapServiceParser() {
    }

    /**
     * Cached configuration, filled lazily by getMainParameters and null until its first call.
     */
    private static Kadastrru main;

    /**
     * Drops duplicates from the default map services and keeps the order of first appearance.
     * Duplicates are decided by MapService.equals through contains, so the work grows with the
     * square of the list size.
     */
    public static ArrayList<MapService> getUniqueMapServices() {
        ArrayList<MapService> allMapServices = getMainParameters().getDefaultMapServices();
        ArrayList<MapService> uniqueMapServices = new ArrayList<>();
        for (MapService mapService : allMapServices) {
            if (!uniqueMapServices.contains(mapService)) {
                uniqueMapServices.add(mapService);
            }
        }
        return uniqueMapServices;
    }

    /**
     * Gathers every configured service that shares the given service's URL and is visible
     * according to LayersVisibilityManager. A hidden same-URL service matters only when the
     * application's current map service has the given URL. In that case the given service itself
     * is added and the scan stops, so later same-URL services are skipped.
     */
    public static FullMapService generateMapServiceWithAllVisibleIds(MapService mapService) {
        ArrayList<MapService> allMapServices = getMainParameters().getMapServices();
        FullMapService fullMapService = new FullMapService(mapService.getUrl());

        for (MapService mapServiceElement : allMapServices) {
            if (fullMapService.getMapServiceUrl().equals(mapServiceElement.getUrl())) {
                boolean isVisible = LayersVisibilityManager.get(mapServiceElement.getId());
                if (isVisible) {
                    fullMapService.addMapService(mapServiceElement);
                } else if (((Application) ADE.getContext().getApplicationContext()).getCurrentMapService() != null &&
                        ((Application) ADE.getContext().getApplicationContext()).getCurrentMapService().getUrl().equals(mapService.getUrl())) {
                    fullMapService.addMapService(mapService);
                    break;
                }
            }
        }

        return fullMapService;
    }

    /**
     * Turns the settings groups into UI layer groups in their listed order. Any group type other
     * than the four cases below produces no entry.
     */
    public static List<LayersGroup> getLayersGroups() {
        List<LayersGroup> layersGroups = new ArrayList<>();

        List<Group> groups = getMainParameters().getSettings().getGroups();

        // Asked once before the loop, so every switch group uses the same answer.
        boolean hasFavorites = RealmGPKGMapLayer.HasFavorites();

        for (int i = 0; i < groups.size(); i++) {
            Group settingsGroup = groups.get(i);
            // Lowercasing lets "BaseMap" and "basemap" pick the same case, while the constructors
            // still receive the type as written.
            String type = settingsGroup.getType().toLowerCase();
            switch (type) {
                case "basemap":
                    layersGroups.add(new BaseMapGroup(settingsGroup.getType(), settingsGroup.getLabel()));
                    break;
                case "switch": {
                    List<Item> items = settingsGroup.getItems();
                    int size = items.size();
                    List<Item> shownItems = new ArrayList<>(size);

                    for (int j = 0; j < size; j++) {
                        Item item = items.get(j);
                        // Only an item whose id is "favorites" is filtered, and it is kept only
                        // when favorites exist. For example, items [favorites, roads] with no
                        // favorites become [roads].
                        boolean isFavorites = "favorites".equals(item.getId());
                        if (!isFavorites || hasFavorites) {
                            shownItems.add(item);
                        }
                    }

                    // A switch group left with no items is omitted entirely, not added empty.
                    if (shownItems.size() != 0) {
                        layersGroups.add(new MapLayerGroup(settingsGroup.getLabel(), settingsGroup.getType(), shownItems));
                    }
                    break;
                }
                case "legend":
                    layersGroups.add(new LegendGroup(settingsGroup.getType(), settingsGroup.getLabel()));
                    break;
                case "option":
                    layersGroups.add(new ThematicGroup(settingsGroup.getLabel(), settingsGroup.getType(), settingsGroup.getItems()));
                    break;
            }
        }

        return layersGroups;
    }

    /**
     * Finds the service with the given id; the loop never breaks, so the last match wins. It then
     * returns the label of the first settings item whose id equals that service's condition value.
     * Null comes back when there is no service, no condition or no matching item.
     */
    public static String getServiceNameById(String id) {
        MapService service = null;
        ArrayList<MapService> services = getMainParameters().getMapServices();
        for (MapService mapService : services) {
            if (mapService.getId().equals(id)) {
                service = mapService;
            }
        }
        if (service != null && service.getCondition() != null) {
            Kadastrru mainInfo = getMainParameters();
            for (Group group : mainInfo.getSettings().getGroups()) {
                for (Item item : group.getItems()) {
                    if (item.getId().equals(service.getCondition().getValue())) {
                        return item.getLabel();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getServiceNameById, but returns the label of the group that holds the
     * matching item instead of the item's own label.
     */
    public static String getLegendGroupLabelByMapServiceId(String id) {
        MapService service = null;
        ArrayList<MapService> services = getMainParameters().getMapServices();
        for (MapService mapService : services) {
            if (mapService.getId().equals(id)) {
                service = mapService;
            }
        }
        if (service != null && service.getCondition() != null) {
            Kadastrru mainInfo = getMainParameters();
            for (Group group : mainInfo.getSettings().getGroups()) {
                for (Item item : group.getItems()) {
                    if (item.getId().equals(service.getCondition().getValue())) {
                        return group.getLabel();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other id lookups, this compares the id with each service's condition value, not
     * with the service id, and returns the first match. Services without a condition are skipped.
     */
    public static MapService getServiceById(String id) {
        if (id == null) {
            return null;
        }

        ArrayList<MapService> services = getMainParameters().getMapServices();
        for (MapService mapService : services) {
            if (mapService.getCondition() == null) {
                continue;
            }
            if (id.equals(mapService.getCondition().getValue())) {
                return mapService;
            }
        }
        return null;
    }

    /**
     * Follows the tile property chain down to the spatial reference's wkid; every link in the
     * chain must be non-null.
     */
    public static int getSpatialReference() {
        return getMainParameters().getTileProperty().getTileInfo().getSpatialReference().getWkid();
    }

    public static int getTileDpi() {
        return getMainParameters().getTileProperty().getTileInfo().getDpi();
    }

    /**
     * Returns the lifetime of the first service whose URL equals serviceUrl exactly. A URL that no
     * service matches falls through to the default below.
     */
    public static int getServiceLifeTime(String serviceUrl) {
        ArrayList<MapService> services = getMainParameters().getMapServices();
        for (MapService mapService : services) {
            if (mapService.getUrl().equals(serviceUrl)) {
                return mapService.getLifeTime();
            }
        }
        return 604800; // one week by default
    }

    public static Map<String, String> getCustomHeaders() {
        List<HttpHeader> headers = getMainParameters().getHttpHeaders();
        return getHeaders(headers);
    }

    public static Map<String, String> getAdditionalHeaders() {
        List<HttpHeader> headers = getMainParameters().getAdditionalHttpHeaders();
        return getHeaders(headers);
    }

    /**
     * Builds a new map from the configured headers. A null list gives an empty map, and entries
     * with a null key or value are skipped. A repeated key keeps the value put last, so
     * [(A,1),(A,2)] gives {A=2}.
     */
    public static Map<String, String> getHeaders(List<HttpHeader> config) {
        Map<String, String> map = new HashMap<>();
        if (config == null) {
            return map;
        }
        for (HttpHeader header : config) {
            if (header.getKey() != null && header.getValue() != null) {
                map.put(header.getKey(), header.getValue());
            }
        }
        return map;
    }

    /**
     * Lazy accessor that every method here relies on; the first call fixes which configuration is
     * used from then on.
     */
    public static Kadastrru getMainParameters() {
        if (main == null) {
            main = SettingsManager.getWorkingMain().getKadastrru();
        }
        return main;
    }

}
