package com.zenvozo.carrymap.sdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map SDK's native engine and renderer (a JNI library in the original), which is
 * not rebuilt. Plain Java: every create call hands out a new non-zero handle, values are kept per
 * handle so a getter returns what a setter set, services carry a full extent (double[4]: xmin,
 * ymin, xmax, ymax) and a spatial reference taken from what they were created with (a spatial
 * reference handle is its wkid, and the getters give the wkid as an int; 0 means none), an image
 * request asks the map service's export over HTTP, and drawing calls do nothing.
 */
public final class Native {
    private static final double WM = 20037508.342789244;
    private static long lastHandle;
    private static final Map<Long, Map<String, Object>> objects = new HashMap<>();

    private Native() {
    }

    // Generic per-handle store: the wrappers without engine logic keep their values here.
    public static synchronized long ObjectCreate(String type) {
        long h = ++lastHandle;
        Map<String, Object> values = new HashMap<>();
        values.put("Type", type);
        objects.put(h, values);
        return h;
    }

    public static synchronized Object ObjectGet(long h, String key) {
        Map<String, Object> values = objects.get(h);
        return values == null ? null : values.get(key);
    }

    public static synchronized void ObjectSet(long h, String key, Object value) {
        Map<String, Object> values = objects.get(h);
        if (values != null) values.put(key, value);
    }

    public static synchronized void ObjectRelease(long h) {
        objects.remove(h);
    }

    private static Object get(long h, String key, Object def) {
        Object v = ObjectGet(h, key);
        return v == null ? def : v;
    }

    // A child object (properties, layer list) made on first request and kept under key.
    private static synchronized long child(long h, String key, String type) {
        Long c = (Long) ObjectGet(h, key);
        if (c == null) {
            c = ObjectCreate(type);
            ObjectSet(h, key, c);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> list(long h, String key) {
        synchronized (Native.class) {
            List<Long> l = (List<Long>) ObjectGet(h, key);
            if (l == null) {
                l = new ArrayList<>();
                ObjectSet(h, key, l);
            }
            return l;
        }
    }

    // A service handle with the given extent and spatial reference.
    private static long service(String type, double[] extent, long sr) {
        long h = ObjectCreate(type);
        ObjectSet(h, "Extent", extent);
        ObjectSet(h, "SR", sr);
        return h;
    }

    private static long webMercatorService(String type) {
        return service(type, new double[]{-WM, -WM, WM, WM}, 102100);
    }

    // Engine and display
    public static void InitEngine(int flags, AssetManager assets, String cacheDir) {
    }

    public static void DisplayPropertiesSetResolution(int dpi) {
    }

    public static void DisplayPropertiesSetDipScale(float scale) {
    }

    // Surface: keeps its size, listener and renderers; frames draw nothing.
    public static long SurfaceGLCreate() {
        return ObjectCreate("Surface");
    }

    public static long SurfaceAddListener(long h, NativeListener listener) {
        long token = ObjectCreate("Listener");
        ObjectSet(h, "Listener", listener);
        return token;
    }

    public static void SurfaceRemoveListener(long h, long token) {
        ObjectSet(h, "Listener", null);
        ObjectRelease(token);
    }

    public static void SurfaceStop(long h) {
        ObjectRelease(h);
    }

    public static void SurfaceResize(long h, int width, int height) {
        ObjectSet(h, "Size", new int[]{width, height});
    }

    public static int[] SurfaceGetSize(long h) {
        return (int[]) get(h, "Size", new int[]{0, 0});
    }

    public static synchronized void SurfaceAddRenderer(long h, long renderer) {
        list(h, "Renderers").add(renderer);
    }

    public static synchronized void SurfaceRemoveRenderer(long h, long renderer) {
        list(h, "Renderers").remove(renderer);
    }

    public static synchronized void SurfaceRemoveAll(long h) {
        list(h, "Renderers").clear();
    }

    public static boolean SurfaceFrame(long h) {
        return false;
    }

    public static void SurfaceGLSetCompressionEnabled(long h, boolean enabled) {
        ObjectSet(h, "Compression", enabled);
    }

    // Map services
    public static String MapServiceGetName(long h) {
        return (String) ObjectGet(h, "Name");
    }

    public static String MapServiceGetDescription(long h) {
        return (String) ObjectGet(h, "Description");
    }

    public static boolean MapServiceIsValid(long h) {
        return ObjectGet(h, "Extent") != null;
    }

    public static double[] MapServiceGetInitialExtent(long h) {
        return (double[]) get(h, "InitialExtent", ObjectGet(h, "Extent"));
    }

    public static double[] MapServiceGetFullExtent(long h) {
        return (double[]) ObjectGet(h, "Extent");
    }

    public static int MapServiceGetUnits(long h) {
        return (Integer) get(h, "Units", UnitConverter.LinearUnits.METERS.ordinal());
    }

    public static int MapServiceGetSpatialReference(long h) {
        return ((Long) get(h, "SR", 0L)).intValue();
    }

    // No feature of an online service is known here, so nothing is found.
    public static long MapServiceIdentifyPosition(long h, long geometry, long sr, double x, double y, double planarScale, int width, int height, int dpi, double tolerance, boolean returnGeometry, int[] layerIds, Object[] layerDefs, Object[] layers, int identifyType, boolean skipNulls, boolean flag, long cancel, Object a, Object b) {
        return 0;
    }

    // A map service over a carto map takes the map's extent and spatial reference.
    public static long DynamicMapServiceCreate(long map) {
        long h = service("DynamicMapService", (double[]) ObjectGet(map, "Extent"), MapGetSpatialReference(map));
        ObjectSet(h, "Map", map);
        ObjectSet(h, "Name", ObjectGet(map, "Name"));
        return h;
    }

    // Online services: the Web Mercator world until connected; connect records the source.
    public static long AGSImageServiceCreate() {
        return webMercatorService("AGSImageService");
    }

    public static boolean AGSImageServiceConnect(long h, String url) {
        ObjectSet(h, "Name", url);
        return url != null && !url.isEmpty();
    }

    public static void AGSImageServiceSetToken(long h, String token, Calendar expiration) {
        ObjectSet(h, "Token", token);
    }

    public static long AGSTileServiceCreate() {
        return webMercatorService("AGSTileService");
    }

    public static boolean AGSTileServiceConnect(long h, String url) {
        return AGSImageServiceConnect(h, url);
    }

    public static long OsmTileServiceCreate() {
        return webMercatorService("OsmTileService");
    }

    public static boolean OsmTileServiceConnect(long h, String urlTemplate) {
        return AGSImageServiceConnect(h, urlTemplate);
    }

    // The cache serves the tiles of the wrapped service, so it has the same extent and reference.
    public static long CachedTileServiceCreate(long service, int lifetimeSeconds) {
        long h = service("CachedTileService", MapServiceGetFullExtent(service), MapServiceGetSpatialReference(service));
        ObjectSet(h, "Name", ObjectGet(service, "Name"));
        ObjectSet(h, "Lifetime", lifetimeSeconds);
        return h;
    }

    public static void OnlineServiceSetHttpCredentials(long h, String user, String password) {
        ObjectSet(h, "Credentials", new String[]{user, password});
    }

    @SuppressWarnings("unchecked")
    public static synchronized void OnlineServiceAddCert(long h, byte[] cert) {
        List<byte[]> certs = (List<byte[]>) ObjectGet(h, "Certs");
        if (certs == null) ObjectSet(h, "Certs", certs = new ArrayList<>());
        certs.add(cert);
    }

    @SuppressWarnings("unchecked")
    public static synchronized void OnlineServiceSetCustomHeader(long h, String name, String value) {
        Map<String, String> headers = (Map<String, String>) ObjectGet(h, "Headers");
        if (headers == null) ObjectSet(h, "Headers", headers = new HashMap<>());
        headers.put(name, value);
    }

    public static long LabelingServiceCreate() {
        return ObjectCreate("LabelingService");
    }

    public static synchronized void LabelingServiceAddMap(long h, long map) {
        list(h, "Maps").add(map);
    }

    public static synchronized void LabelingServiceRemoveMap(long h, long map) {
        list(h, "Maps").remove(map);
    }

    // An export of the map service at the URL it was connected to: a PNG of the extent in its
    // spatial reference, of the given layers and each one's where clause (layerDefs: id, QueryFilter
    // pairs). Null when the request fails.
    public static Bitmap ImageServiceRequestImage(long h, double xmin, double ymin, double xmax, double ymax, long sr, int width, int height, int dpi, int[] layerIds, Object[] layerDefs, Object[] dynamicProjection, long cancel, Object a, Object b) {
        StringBuilder layers = new StringBuilder();
        for (int i = 0; layerIds != null && i < layerIds.length; i++) {
            layers.append(i == 0 ? "" : ",").append(layerIds[i]);
        }
        try {
            JSONObject defs = new JSONObject();
            for (int i = 1; layerDefs != null && i < layerDefs.length; i += 2) {
                defs.putOpt(String.valueOf(layerDefs[i - 1]), ((QueryFilter) layerDefs[i]).getWhereClause().getSql());
            }
            String query = "bbox=" + xmin + "," + ymin + "," + xmax + "," + ymax + "&bboxSR=" + sr + "&imageSR=" + sr
                    + "&size=" + width + "," + height + "&dpi=" + dpi + "&format=png32&transparent=true&layers=show:" + layers
                    + "&layerDefs=" + URLEncoder.encode(defs.toString(), "UTF-8") + "&f=image";
            HttpURLConnection connection = (HttpURLConnection) new URL(ObjectGet(h, "Name") + "/export?" + query).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    // The tile service covers the image service's extent, tiled in the origin's reference.
    public static long ImageServiceToTileService4(long h, long originSR, double ox, double oy, int dpi, int tileSize, double[] scales, int[] layerIds, Object[] layerDefs, boolean compress) {
        long t = service("TileService", MapServiceGetFullExtent(h), originSR);
        ObjectSet(t, "Name", ObjectGet(h, "Name"));
        ObjectSet(t, "Scales", scales);
        ObjectSet(t, "LayerIds", layerIds);
        return t;
    }

    public static long ImageServiceToTileService5(long h, long originSR, double ox, double oy, int dpi, int tileSize, double[] scales, double[] resolutions, int[] layerIds, Object[] layerDefs, boolean compress) {
        long t = ImageServiceToTileService4(h, originSR, ox, oy, dpi, tileSize, scales, layerIds, layerDefs, compress);
        ObjectSet(t, "Resolutions", resolutions);
        return t;
    }

    // Carto layers
    public static int LayerGetType(long h) {
        return (Integer) get(h, "LayerType", 0);
    }

    public static int LayerGetId(long h) {
        return (Integer) get(h, "Id", 0);
    }

    public static String LayerGetName(long h) {
        return (String) ObjectGet(h, "Name");
    }

    public static void LayerSetName(long h, String name) {
        ObjectSet(h, "Name", name);
    }

    public static boolean LayerIsValid(long h) {
        return ObjectGet(h, "Type") != null;
    }

    public static double LayerGetMinmumScale(long h) {
        return (Double) get(h, "MinimumScale", 0d);
    }

    public static void LayerSetMinimumScale(long h, double scale) {
        ObjectSet(h, "MinimumScale", scale);
    }

    public static double LayerGetMaximumScale(long h) {
        return (Double) get(h, "MaximumScale", 0d);
    }

    public static void LayerSetMaximumScale(long h, double scale) {
        ObjectSet(h, "MaximumScale", scale);
    }

    public static boolean LayerGetVisible(long h) {
        return (Boolean) get(h, "Visible", true);
    }

    public static void LayerSetVisible(long h, boolean visible) {
        ObjectSet(h, "Visible", visible);
    }

    // 0 means no limit; the minimum scale is the largest denominator shown.
    public static boolean LayerIsActiveOnScale(long h, double scale) {
        double min = LayerGetMinmumScale(h), max = LayerGetMaximumScale(h);
        return (min == 0 || scale <= min) && (max == 0 || scale >= max);
    }

    public static boolean LayerGetExpanded(long h) {
        return (Boolean) get(h, "Expanded", false);
    }

    public static void LayerSetExpanded(long h, boolean expanded) {
        ObjectSet(h, "Expanded", expanded);
    }

    public static long LayerGetProprties(long h) {
        return child(h, "Properties", "PropertySet");
    }

    // A geo layer reports the extent and reference of its feature class.
    public static double[] GeoLayerGetFullExtent(long h) {
        return (double[]) ObjectGet(FeatureLayerGetFeatureClass(h), "Extent");
    }

    public static int GeoLayerGetSpatialReference(long h) {
        return ((Long) get(FeatureLayerGetFeatureClass(h), "SR", 0L)).intValue();
    }

    public static long DisplayTableGetFieldInfo(long h, String field) {
        long info = ObjectCreate("FieldInfo");
        ObjectSet(info, "Name", field);
        return info;
    }

    public static long FeatureLayerCreate() {
        long h = ObjectCreate("FeatureLayer");
        ObjectSet(h, "LayerType", 5001);
        return h;
    }

    // A layer made from a feature class starts with one shape renderer, as a fresh layer draws.
    public static long FeatureLayerFromFeatureClass(long fc) {
        long h = FeatureLayerCreate();
        ObjectSet(h, "FeatureClass", fc);
        ObjectSet(h, "Name", ObjectGet(fc, "Name"));
        FeatureLayerAddRenderer(h, ObjectCreate("ShapeRenderer"));
        return h;
    }

    public static long FeatureLayerGetFeatureClass(long h) {
        return (Long) get(h, "FeatureClass", 0L);
    }

    public static void FeatureLayerSetFeatureClass(long h, long fc) {
        ObjectSet(h, "FeatureClass", fc);
    }

    public static long FeatureLayerGetFeatureSymbol(long h, long oid) {
        return 0;
    }

    public static synchronized int FeatureLayerGetRendererCount(long h) {
        return list(h, "Renderers").size();
    }

    public static synchronized long FeatureLayerGetRenderer(long h, int index) {
        List<Long> l = list(h, "Renderers");
        return index < l.size() ? l.get(index) : 0;
    }

    public static synchronized void FeatureLayerAddRenderer(long h, long renderer) {
        list(h, "Renderers").add(renderer);
    }

    public static synchronized void FeatureLayerRemoveRenderer(long h, long renderer) {
        list(h, "Renderers").remove(renderer);
    }

    public static String FeatureLayerGetFeatureClassName(long h) {
        return (String) ObjectGet(h, "FeatureClassName");
    }

    public static void FeatureLayerSetFeatureClassName(long h, String name) {
        ObjectSet(h, "FeatureClassName", name);
    }

    public static double FeatureLayerGetTolerance(long h, long displayTransformation) {
        return (Double) get(h, "Tolerance", 0d);
    }

    public static boolean FeatureLayerGetSelectable(long h) {
        return (Boolean) get(h, "Selectable", true);
    }

    public static void FeatureLayerSetSelectable(long h, boolean value) {
        ObjectSet(h, "Selectable", value);
    }

    public static double FeatureLayerGetDrawingWidth(long h) {
        return (Double) get(h, "DrawingWidth", 0d);
    }

    public static void FeatureLayerSetDrawingWidth(long h, double value) {
        ObjectSet(h, "DrawingWidth", value);
    }

    public static boolean FeatureLayerGetDrawingWidthScaleDependent(long h) {
        return (Boolean) get(h, "DrawingWidthScaleDependent", false);
    }

    public static void FeatureLayerSetDrawingWidthScaleDependent(long h, boolean value) {
        ObjectSet(h, "DrawingWidthScaleDependent", value);
    }

    public static double FeatureLayerGetReferenceScale(long h) {
        return (Double) get(h, "ReferenceScale", 0d);
    }

    public static void FeatureLayerSetReferenceScale(long h, double value) {
        ObjectSet(h, "ReferenceScale", value);
    }

    public static long GroupLayerGetLayers(long h) {
        return child(h, "Layers", "Layers");
    }

    public static synchronized int LayersGetCount(long h) {
        return list(h, "Layers").size();
    }

    public static synchronized long LayersGetLayer(long h, int index) {
        return list(h, "Layers").get(index);
    }

    public static synchronized void LayersAdd(long h, long layer) {
        list(h, "Layers").add(layer);
    }

    // Carto maps
    public static long MapCreate() {
        return ObjectCreate("Map");
    }

    // No map catalog is kept here: the catalog entry is loaded as an empty map.
    public static long MapCatalogLoadMap(long h, int index, String locale) {
        return MapCreate();
    }

    public static String MapGetName(long h) {
        return (String) ObjectGet(h, "Name");
    }

    public static void MapSetName(long h, String name) {
        ObjectSet(h, "Name", name);
    }

    public static double[] MapGetFullExtent(long h) {
        return (double[]) get(h, "Extent", new double[4]);
    }

    public static void MapSetFullExtent(long h, double xmin, double ymin, double xmax, double ymax) {
        ObjectSet(h, "Extent", new double[]{xmin, ymin, xmax, ymax});
    }

    public static int MapGetSpatialReference(long h) {
        return ((Long) get(h, "SR", 0L)).intValue();
    }

    public static void MapSetSpatialReference(long h, long sr) {
        ObjectSet(h, "SR", sr);
    }

    public static int MapGetUnits(long h) {
        return MapServiceGetUnits(h);
    }

    public static void MapSetUnits(long h, int units) {
        ObjectSet(h, "Units", units);
    }

    public static double MapGetMinimumScale(long h) {
        return LayerGetMinmumScale(h);
    }

    public static void MapSetMinimumScale(long h, double scale) {
        LayerSetMinimumScale(h, scale);
    }

    public static double MapGetMaximumScale(long h) {
        return LayerGetMaximumScale(h);
    }

    public static void MapSetMaximumScale(long h, double scale) {
        LayerSetMaximumScale(h, scale);
    }

    public static double MapGetReferenceScale(long h) {
        return FeatureLayerGetReferenceScale(h);
    }

    public static void MapSetReferenceScale(long h, double scale) {
        FeatureLayerSetReferenceScale(h, scale);
    }

    public static long MapGetForegroundSymbol(long h) {
        return (Long) get(h, "ForegroundSymbol", 0L);
    }

    public static void MapSetForegroundSymbol(long h, long symbol) {
        ObjectSet(h, "ForegroundSymbol", symbol);
    }

    public static long MapGetProprties(long h) {
        return child(h, "Properties", "PropertySet");
    }

    public static long MapGetLayers(long h) {
        return child(h, "Layers", "Layers");
    }

    // Nothing is drawn, so no feature lies under a point.
    public static long MapIdentify(long h, double x, double y, long displayTransformation) {
        return 0;
    }

    public static long MapIdentifyWithTolerance(long h, double x, double y, double tolerance, long displayTransformation) {
        return 0;
    }

    // Symbols draw nothing: the thumbnail is blank.
    public static Bitmap SymbolGetThumbnail(long h, int width, int height, int geometryType) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
