package com.zenvozo.kadastr.core.models.main;

import java.util.List;

/**
 * A group of the layers screen: type basemap, switch, legend or option.
 */
public class Group {

    private String type;

    private String label;

    private List<Item> items;

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public List<Item> getItems() {
        return items;
    }
}
