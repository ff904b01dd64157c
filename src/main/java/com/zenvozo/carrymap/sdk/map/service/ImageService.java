/*
 * Wraps a native image service so that it can render a Bitmap for a map extent and be turned into
 * a TileService. Both methods only copy Java collections into arrays and pass them with
 * getHandle() to Native. The drawing and the tiling are done on the native side. Layer definitions
 * always travel as one flat array that alternates ids and QueryFilters, so for two definitions it
 * is [id0, filter0, id1, filter1].
 */
package com.zenvozo.carrymap.sdk.map.service;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.HashMap;
import java.util.Map;

/**
 * 影像服务
 */
public abstract class ImageService extends MapService {
    protected ImageService(long handle) {
        super(handle);
    }

    /**
     * 获得影像数据
     *
     * @param extent                       范围
     * @param spatialReference             空间参考
     * @param width                        宽度
     * @param height                       高度
     * @param dpi                          DPI
     * @param layerIds                     图层ID数组
     * @param layerDefs                    图层的空间过滤器
     * @param dynamicProjectionFunctionDef 动态变化
     * @param cancel                       是否可以中断
     * @return 影像数据
     */
    public Bitmap requestImage(Envelope extent, SpatialReference spatialReference, int width, int height, int dpi, int[] layerIds, HashMap<Integer, String> layerDefs, Object[] dynamicProjectionFunctionDef, TrackCancel cancel) {
        // Each def takes two slots: its layer id, then a QueryFilter built from its where string.
        // The ids are the keys of layerDefs, so two defs give [id0, filter0, id1, filter1].
        int i, count = layerDefs.size() * 2;
        // HashMap gives its keys in no fixed order, so the slot order can vary. Each filter still
        // stays paired with its id, because the filter is looked up by the id in the slot just
        // before it.
        Integer[] defIds = layerDefs.keySet().toArray(new Integer[0]);
        Object[] args = new Object[count];
        for (i = 0; i < count; i++) {
            // Even slots hold defIds[i / 2]. Odd slots build the filter for the same id, because i
            // / 2 is equal for i = 2k and i = 2k + 1. For example, i = 2 and i = 3 both use
            // defIds[1].
            if (i % 2 == 0)
                args[i] = defIds[i / 2];
            else {
                QueryFilter queryFilter = new QueryFilter();
                queryFilter.setWhereClause(new WhereClause(layerDefs.get(defIds[i / 2])));
                args[i] = queryFilter;
            }
        }
        // extent, spatialReference and cancel are used without null checks, so all three must be
        // non-null. An empty layerDefs map sends an empty args array.
        return Native.ImageServiceRequestImage(getHandle(), extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax(), spatialReference.getHandle(), width, height, dpi, layerIds, args, dynamicProjectionFunctionDef, cancel.getHandle(), null, null);
    }

    /**
     * 转成瓦片服务
     *
     * @return 瓦片服务
     */

    public TileService toTileService() {
        // The defaults come from a fresh ToTileServiceParameters, so there is no origin and the
        // full-extent corner is used.
        return toTileService(new ToTileServiceParameters());
    }

    /**
     * 转成瓦片服务
     *
     * @param parameters {@link ToTileServiceParameters}
     * @return 瓦片服务
     */

    public TileService toTileService(ToTileServiceParameters parameters) {
        GeoPoint origin = parameters.getOrigin();
        // When no origin is given, tiles are anchored at the upper-left corner of the full extent
        // (xmin, ymax), in the service's own spatial reference.
        if (origin == null) {
            origin = new GeoPoint(getFullExtent().getXMin(), getFullExtent().getYMax(), getSpatialReference());
        }
        TileService tileService = null;
        long handle = 0;
        int[] layerIds = null;

        // An empty id list is sent as null, not as an empty array. An empty layerDefs map below is
        // also sent as null.
        if (parameters.getLayerIds().size() != 0) {
            layerIds = new int[parameters.getLayerIds().size()];
            for (int n = 0; n < parameters.getLayerIds().size(); n++) {
                layerIds[n] = parameters.getLayerIds().get(n);
            }
        }

        Object[] layerDefs = null;
        if (parameters.getLayerDefs().size() != 0) {
            // Here the filters are already built, so each map entry fills two slots directly:
            // first its key, then its QueryFilter.
            layerDefs = new Object[parameters.getLayerDefs().size() * 2];

            int n = 0;
            for (Map.Entry<Integer, QueryFilter> entry : parameters.getLayerDefs().entrySet()) {
                layerDefs[n++] = entry.getKey();
                layerDefs[n++] = entry.getValue();
            }
        }

        double[] scales = new double[parameters.getScales().size()];
        for (int n = 0; n < scales.length; n++) {
            scales[n] = parameters.getScales().get(n);
        }

        // Resolutions are passed only when there is one for each scale. With 3 scales and 0
        // resolutions, the scales-only call is used. If both lists are empty, the counts match, so
        // the call with resolutions runs with two empty arrays.
        if (parameters.getResolutions().size() != parameters.getScales().size()) {
            handle = Native.ImageServiceToTileService4(getHandle(), origin.getSpatialReference().getHandle(), origin.x, origin.y, parameters.getDpi(), parameters.getTileSize(), scales, layerIds, layerDefs, parameters.isCompress());
        } else {
            double[] resolutions = new double[parameters.getResolutions().size()];
            for (int n = 0; n < resolutions.length; n++) {
                resolutions[n] = parameters.getResolutions().get(n);
            }
            handle = Native.ImageServiceToTileService5(getHandle(), origin.getSpatialReference().getHandle(), origin.x, origin.y, parameters.getDpi(), parameters.getTileSize(), scales, resolutions, layerIds, layerDefs, parameters.isCompress());

        }
        // A zero handle means the native conversion produced nothing. In that case the method
        // returns null rather than throwing.
        if (handle != 0) {
            tileService = new TileService(handle);
        }
        return tileService;
    }
}
