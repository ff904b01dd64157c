package com.zenvozo.kadastr.core.models;

import com.zenvozo.kadastr.core.models.main.Item;

import java.util.List;

/**
 * A group of the layers screen, made from a settings group (MapServiceParser.getLayersGroups).
 */
public abstract class LayersGroup {

    private final String label;

    private final List<Item> child;

    protected LayersGroup(String label, List<Item> child) {
        this.label = label;
        this.child = child;
    }

    public List<Item> getChild() {
        return child;
    }

    public String getLabel() {
        return label;
    }
}
