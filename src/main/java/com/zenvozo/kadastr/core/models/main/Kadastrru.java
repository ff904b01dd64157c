package com.zenvozo.kadastr.core.models.main;

import java.util.ArrayList;
import java.util.List;

/**
 * The main settings: map services, base maps, the initial extent, the tile grid, the layer
 * screen's groups and the object kinds of orders.
 */
public class Kadastrru {

    private int version;

    private InitialExtent initialExtent;

    private double gpsScale;

    private List<BaseMap> baseMaps;

    /**
     * Id of the base map shown until the user picks one.
     */
    private String defaultBaseMap;

    private TileProperty tileProperty;

    private ArrayList<MapService> mapServices;

    private Settings settings;

    private List<HttpHeader> httpHeaders;

    private List<HttpHeader> additionalHttpHeaders;

    private CadastreOriginal cadastreOriginal;

    private List<ObjectKind> objectKinds;

    public int getVersion() {
        return version;
    }

    public InitialExtent getInitialExtent() {
        return initialExtent;
    }

    public double getGpsScale() {
        return gpsScale;
    }

    public List<BaseMap> getBaseMaps() {
        return baseMaps;
    }

    public BaseMap getDefaultBaseMap() {
        for (BaseMap baseMap : baseMaps) {
            if (baseMap.getId().equals(defaultBaseMap)) {
                return baseMap;
            }
        }
        return null;
    }

    public TileProperty getTileProperty() {
        return tileProperty;
    }

    public ArrayList<MapService> getMapServices() {
        return mapServices;
    }

    /**
     * The services drawn on the map (isDefault).
     */
    public ArrayList<MapService> getDefaultMapServices() {
        ArrayList<MapService> services = new ArrayList<>();
        for (MapService mapService : mapServices) {
            if (mapService.isDefault) {
                services.add(mapService);
            }
        }
        return services;
    }

    /**
     * The services switched on at the first run (isDefaultVisible).
     */
    public List<MapService> getDefaultVisibleMapServices() {
        List<MapService> services = new ArrayList<>();
        for (MapService mapService : mapServices) {
            if (mapService.isDefaultVisible) {
                services.add(mapService);
            }
        }
        return services;
    }

    public Settings getSettings() {
        return settings;
    }

    public List<HttpHeader> getHttpHeaders() {
        return httpHeaders;
    }

    public List<HttpHeader> getAdditionalHttpHeaders() {
        return additionalHttpHeaders;
    }

    public CadastreOriginal getCadastreOriginal() {
        return cadastreOriginal;
    }

    public List<ObjectKind> getObjectKinds() {
        return objectKinds;
    }

    /**
     * The groups of the layers screen.
     */
    public static class Settings {

        private List<Group> groups;

        public List<Group> getGroups() {
            return groups;
        }
    }

    /**
     * The map service that draws plans (its export URL).
     */
    public static class CadastreOriginal {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The order server's object kind of an object type.
     */
    public static class ObjectKind {

        private String type;

        private String objKind;

        public String getType() {
            return type;
        }

        public String getObjKind() {
            return objKind;
        }
    }
}
