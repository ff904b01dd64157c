package com.zenvozo.kadastr.core.models.main;

/**
 * An item of a layers-screen group; its id is a map service's condition value, or "favorites".
 */
public class Item {

    private String id;

    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
