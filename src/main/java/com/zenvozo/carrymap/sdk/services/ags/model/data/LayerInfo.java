/*
 * Built empty and filled by setters, or read from JSON with opt lookups so that missing keys fall
 * back to defaults. Parent status comes from subLayerIds and child status from parentLayerId, so
 * the two are independent.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A layer of an ArcGIS REST service: id, name, parent (-1 for none), sublayers and default
 * visibility.
 */
public class LayerInfo {
    /**
     * From JSON, a missing id becomes 0.
     */
    private int id, parentLayerId = -1;
    private String name;
    /**
     * Without JSON, parent is false and defaultVisible is true.
     */
    private boolean parent, defaultVisible = true;

    public LayerInfo() {
    }

    /**
     * From an entry of the service JSON's "layers" array.
     */
    public LayerInfo(JSONObject json) {
        id = json.optInt("id");
        // name stays null when the key is absent.
        name = json.optString("name", null);
        parentLayerId = json.optInt("parentLayerId", -1);
        JSONArray subLayerIds = json.optJSONArray("subLayerIds");
        // An empty subLayerIds array counts as not a parent.
        parent = subLayerIds != null && subLayerIds.length() > 0;
        defaultVisible = json.optBoolean("defaultVisibility", true);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getParentLayerId() {
        return parentLayerId;
    }

    public void setParentLayerId(int parentLayerId) {
        this.parentLayerId = parentLayerId;
    }

    public boolean isParent() {
        return parent;
    }

    public boolean isChild() {
        return parentLayerId != -1;
    }

    public boolean getDefaultVisible() {
        return defaultVisible;
    }
}
