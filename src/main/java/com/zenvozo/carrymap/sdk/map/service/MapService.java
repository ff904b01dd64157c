/*
 * Base class for native map services. Each getter passes the handle to a Native call and wraps the
 * result in a Java type. Every extent getter fetches the spatial reference again, so each Envelope
 * gets a new SpatialReference object. identify packs its parameters into arrays and returns a
 * feature cursor, or null when the native side returns none.
 */
package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图服务
 */
public abstract class MapService extends RCNativeObject {
    protected MapService(long handle) {
        super(handle);
    }

    /**
     * 获得地图服务名称
     *
     * @return 地图服务名称
     */
    public String getName() {
        return Native.MapServiceGetName(getHandle());
    }

    /**
     * 获得地图服务描述
     *
     * @return 地图服务描述
     */
    public String getDescription() {
        return Native.MapServiceGetDescription(getHandle());
    }

    /**
     * 是否有效
     *
     * @return 是否有效
     */
    public boolean isValid() {
        // Any exception from the native check is reported as an invalid service instead of being
        // thrown to the caller.
        try {
            return Native.MapServiceIsValid(getHandle());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获得初始范围
     *
     * @return 初始范围
     */
    public Envelope getInitialExtent() {
        return new Envelope(Native.MapServiceGetInitialExtent(getHandle()), getSpatialReference());
    }

    /**
     * 获得完整范围
     *
     * @return 完整范围
     */
    public Envelope getFullExtent() {
        return new Envelope(Native.MapServiceGetFullExtent(getHandle()), getSpatialReference());
    }

    /**
     * 获得线性单位
     *
     * @return 线性单位
     */
    public UnitConverter.LinearUnits getUnits() {
        UnitConverter.LinearUnits[] values = UnitConverter.LinearUnits.values();
        int index;
        try {
            // The native result is used as an ordinal into LinearUnits. If the call throws, or the
            // index is at or past values.length, the first constant is returned instead.
            index = Native.MapServiceGetUnits(getHandle());
        } catch (Exception e) {
            return values[0];
        }
        return values[index < values.length ? index : 0];
    }

    /**
     * 获得空间参考
     *
     * @return 空间参考
     */
    public SpatialReference getSpatialReference() {
        return new SpatialReference(Native.MapServiceGetSpatialReference(getHandle()));
    }

    /**
     * 标识地图服务（单点/小面）
     *
     * @param ip         {@link MapServiceIdentifyParameters}
     * @param skipNulls  是否跳过空的结果
     * @param cancelable 是否可取消
     * @return 遍历器
     */
    public MapServiceFeatureCursor identify(MapServiceIdentifyParameters ip, boolean skipNulls, TrackCancel cancelable) {
        GeoPoint mapPt = ip.getMapPosition();
        double planarScale = ip.getPlanarScale();

        // The definitions are flattened into pairs of [id, filter]. An empty map gives an empty
        // array here, not null.
        Object[] layerDefs = new Object[ip.getLayerDefs().size() * 2];
        int index = 0;
        for (Map.Entry<Integer, QueryFilter> entry : ip.getLayerDefs().entrySet()) {
            layerDefs[index++] = entry.getKey();
            layerDefs[index++] = entry.getValue();
        }

        List<Layer> lyrs = new ArrayList<>();
        DynamicMapLayer mapLayer = ip.getDynamicLayer();
        // The layers of the dynamic layer are copied into a list so they can be passed as an
        // Object array. Without a dynamic layer, an empty array is sent.
        if (mapLayer != null) {
            for (Layer lyr : mapLayer.getLayers()) {
                lyrs.add(lyr);
            }
        }
        // The device density from SDK.getDensityDpi() is sent along with the view width and
        // height. A null cancelable is sent as handle 0, while the geometry and the spatial
        // reference are dereferenced and must be non-null.
        long cursor = Native.MapServiceIdentifyPosition(getHandle(), ip.getGeometry().getHandle(), ip.getSpatialReference().getHandle(), mapPt.x, mapPt.y, planarScale, ip.getWidth(), ip.getHeight(), SDK.getDensityDpi(), ip.getTolerance(), ip.isReturnGeometry(), ip.getLayerIds(), layerDefs, lyrs.toArray(), ip.getIdentifyType(), skipNulls, false, cancelable == null ? 0 : cancelable.getHandle(), null, null);
        // A zero cursor means there is no result, and the method returns null.
        if (cursor != 0) {
            return new MapServiceFeatureCursor(cursor, ip.getIdentifiable(), ip.getLabelPoint());
        }
        return null;
    }
}
