package com.zenvozo.kadastr.core.models.layers.legend;

import com.zenvozo.kadastr.core.models.LayersGroup;

import java.util.List;

/**
 * The legend of the layers screen, or (from LegendManager) the legend entries of one group.
 */
public class LegendGroup extends LayersGroup {

    private List<Legend> legends;

    public LegendGroup(String type, String label) {
        super(label, null);
    }

    public LegendGroup(String type, String label, List<Legend> legends) {
        super(label, null);
        this.legends = legends;
    }

    public List<Legend> getLegends() {
        return legends;
    }
}
