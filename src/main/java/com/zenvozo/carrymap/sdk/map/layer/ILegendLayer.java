package com.zenvozo.carrymap.sdk.map.layer;

/**
 * A layer with a legend.
 */
public interface ILegendLayer {
    Legend<?> getLegend();
}
