package com.zenvozo.carrymap.sdk.geometry;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A point set, polyline or polygon: parts of points in one spatial reference. The parts of a
 * polygon are its rings.
 */
public class Geometry implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        EMPTY, POINT, POLYLINE, POLYGON
    }

    /**
     * Geometry as OGC well-known binary.
     */
    public static class WKB implements Serializable {
        private static final long serialVersionUID = 1L;
        public final byte[] data;
        public final SpatialReference spatialReference;

        public WKB(byte[] data, SpatialReference spatialReference) {
            this.data = data;
            this.spatialReference = spatialReference;
        }
    }

    private final Type type;
    private SpatialReference spatialReference;
    private final ArrayList<List<GeoPoint>> parts = new ArrayList<>();

    /**
     * An empty geometry.
     */
    public Geometry(Type type, SpatialReference spatialReference) {
        this.type = type;
        this.spatialReference = spatialReference;
    }

    public Type getType() {
        return type;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * The parts themselves, not copies.
     */
    public List<List<GeoPoint>> getParts() {
        return parts;
    }

    /**
     * The geometry is not an engine object.
     */
    public long getHandle() {
        return 0;
    }

    public boolean isEmpty() {
        return getPointCount() == 0;
    }

    public int getPointCount() {
        int count = 0;
        for (List<GeoPoint> part : parts) {
            count += part.size();
        }
        return count;
    }

    /**
     * Adds the point, projected into this spatial reference, to the last part.
     */
    public void addPoint(GeoPoint point) {
        if (parts.isEmpty()) {
            parts.add(new ArrayList<GeoPoint>());
        }
        parts.get(parts.size() - 1).add(point.castToProjection(spatialReference));
    }

    /**
     * Projects every point in place.
     */
    public void project(SpatialReference sr) {
        for (List<GeoPoint> part : parts) {
            for (GeoPoint point : part) {
                point.project(sr);
            }
        }
        spatialReference = sr;
    }

    /**
     * Polygons are written as a Polygon whose rings are the parts (closed when open), polylines
     * as a MultiLineString, points as a MultiPoint; little endian.
     */
    public WKB toWkb() {
        boolean polygon = type == Type.POLYGON, line = type == Type.POLYLINE;
        int size = 9;
        for (List<GeoPoint> part : parts) {
            size += 9 + 21 * (part.size() + 1);
        }
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 1).putInt(polygon ? 3 : line ? 5 : 4).putInt(polygon || line ? parts.size() : getPointCount());
        for (List<GeoPoint> part : parts) {
            List<GeoPoint> points = new ArrayList<>(part);
            if (polygon && !points.isEmpty()) {
                GeoPoint first = points.get(0), last = points.get(points.size() - 1);
                if (first.x != last.x || first.y != last.y) {
                    points.add(first);
                }
            }
            if (line) {
                buffer.put((byte) 1).putInt(2);
            }
            if (polygon || line) {
                buffer.putInt(points.size());
            }
            for (GeoPoint point : points) {
                if (!polygon && !line) {
                    buffer.put((byte) 1).putInt(1);
                }
                buffer.putDouble(point.x).putDouble(point.y);
            }
        }
        byte[] data = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, data, 0, data.length);
        return new WKB(data, spatialReference);
    }

    /**
     * Reads 2D (Multi)Point, (Multi)LineString and (Multi)Polygon, in either byte order. A WKB
     * that holds no bytes gives an empty geometry.
     */
    public static Geometry fromWkb(WKB wkb) {
        if (wkb.data == null || wkb.data.length == 0) {
            return new Geometry(Type.POLYGON, wkb.spatialReference);
        }
        ByteBuffer buffer = ByteBuffer.wrap(wkb.data);
        ArrayList<List<GeoPoint>> parts = new ArrayList<>();
        int code = read(buffer, parts, wkb.spatialReference);
        Type type = code == 3 || code == 6 ? Type.POLYGON : code == 2 || code == 5 ? Type.POLYLINE : Type.POINT;
        Geometry geometry = new Geometry(type, wkb.spatialReference);
        geometry.parts.addAll(parts);
        return geometry;
    }

    /**
     * Reads one geometry into parts and returns its WKB type code.
     */
    private static int read(ByteBuffer buffer, List<List<GeoPoint>> parts, SpatialReference sr) {
        buffer.order(buffer.get() == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int code = buffer.getInt();
        if (code == 1) {
            parts.add(readPoints(buffer, 1, sr));
        } else if (code == 2) {
            parts.add(readPoints(buffer, buffer.getInt(), sr));
        } else {
            int count = buffer.getInt();
            for (int i = 0; i < count; i++) {
                if (code == 3) {
                    parts.add(readPoints(buffer, buffer.getInt(), sr));
                } else {
                    read(buffer, parts, sr);
                }
            }
        }
        return code;
    }

    private static List<GeoPoint> readPoints(ByteBuffer buffer, int count, SpatialReference sr) {
        List<GeoPoint> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            points.add(new GeoPoint(buffer.getDouble(), buffer.getDouble(), sr));
        }
        return points;
    }
}
