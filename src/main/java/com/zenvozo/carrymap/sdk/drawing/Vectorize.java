package com.zenvozo.carrymap.sdk.drawing;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the drawn (not transparent) pixels of an image of an extent into a polygon.
 */
public final class Vectorize {
    private Vectorize() {
    }

    /**
     * Runs of drawn pixels that repeat on the rows below are merged into one rectangle; each
     * rectangle is a ring of the polygon. Null when nothing is drawn.
     */
    public static Geometry vectorize(Bitmap bitmap, double xmin, double ymin, double xmax, double ymax, SpatialReference sr) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        double sx = (xmax - xmin) / width, sy = (ymax - ymin) / height;
        Geometry polygon = new Geometry(Geometry.Type.POLYGON, sr);
        // open rectangles: (first column << 32 | end column) -> first row
        Map<Long, Integer> open = new HashMap<>();
        int[] row = new int[width];
        for (int y = 0; y <= height; y++) {
            List<Long> runs = new ArrayList<>();
            if (y < height) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    if (row[x] >>> 24 != 0) {
                        int start = x;
                        while (x < width && row[x] >>> 24 != 0) {
                            x++;
                        }
                        runs.add((long) start << 32 | x);
                    }
                }
            }
            for (Iterator<Map.Entry<Long, Integer>> it = open.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, Integer> e = it.next();
                if (!runs.contains(e.getKey())) {
                    double left = xmin + (e.getKey() >>> 32) * sx, right = xmin + (int) (long) e.getKey() * sx;
                    double top = ymax - e.getValue() * sy, bottom = ymax - y * sy;
                    polygon.getParts().add(new ArrayList<>(Arrays.asList(new GeoPoint(left, top, sr),
                            new GeoPoint(right, top, sr), new GeoPoint(right, bottom, sr), new GeoPoint(left, bottom, sr))));
                    it.remove();
                }
            }
            for (Long run : runs) {
                if (!open.containsKey(run)) {
                    open.put(run, y);
                }
            }
        }
        return polygon.isEmpty() ? null : polygon;
    }
}
