package com.zenvozo.kadastr.core.models.main;

import java.util.ArrayList;
import java.util.List;

/**
 * The tile grid of the map: tile size in pixels and the tiling scheme.
 */
public class TileProperty {

    private int size;

    private TileInfo tileInfo;

    public int getSize() {
        return size;
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    /**
     * Scales and resolutions of the levels (equal lengths), dpi, spatial reference and origin.
     */
    public static class TileInfo {

        private ArrayList<Double> scales;

        private List<Double> resolutions;

        private int dpi;

        private SpatialReference spatialReference;

        private Origin origin;

        public ArrayList<Double> getScales() {
            return scales;
        }

        public List<Double> getResolutions() {
            return resolutions;
        }

        public int getDpi() {
            return dpi;
        }

        public SpatialReference getSpatialReference() {
            return spatialReference;
        }

        public Origin getOrigin() {
            return origin;
        }
    }

    public static class Origin {

        private double x;

        private double y;

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
