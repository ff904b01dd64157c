package com.zenvozo.carrymap.sdk.util.calculator;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures a geometry in a base unit and gives the measure in each of its units (string resource
 * ids, smallest first; a 0 id is a unit not used).
 */
public abstract class Calculator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        public final double measure;
        public final int unitsResId;

        public Result(double measure, int unitsResId) {
            this.measure = measure;
            this.unitsResId = unitsResId;
        }
    }

    private final int[] unitsResIds;
    private final double[] unitSizes;

    /**
     * unitSizes are the units' sizes in the base unit.
     */
    protected Calculator(int[] unitsResIds, double[] unitSizes) {
        this.unitsResIds = unitsResIds;
        this.unitSizes = unitSizes;
    }

    /**
     * The measure in the base unit.
     */
    protected abstract double measure(Geometry geometry);

    public Result[] calculate(Geometry geometry) {
        double measure = measure(geometry);
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < unitsResIds.length; i++) {
            if (unitsResIds[i] != 0) {
                results.add(new Result(measure / unitSizes[i], unitsResIds[i]));
            }
        }
        return results.toArray(new Result[0]);
    }

    /**
     * The largest unit in which the measure is at least 1, else the smallest; null for none.
     */
    public static Result bestResult(Result[] results) {
        Result best = null;
        for (Result result : results) {
            if (best == null || result.measure >= 1) {
                best = result;
            }
        }
        return best;
    }
}
