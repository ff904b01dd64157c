/*
 * Saves the last base map and map extent across app runs, each serialized to JSON by Gson under
 * its own key in a private preferences file. A getter reads its key and parses it back. A putter
 * overwrites the key, so only the latest value is kept.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.models.identify.compounds.Extent;
import com.zenvozo.kadastr.core.models.main.BaseMap;
import com.google.gson.Gson;

/**
 * The last chosen base map and the last map extent, kept as JSON in preferences. Each is null
 * until one is stored.
 */
public class ExtentManager {

    private static final String LAST_BASEMAP = "last_basemap", LAST_EXTENT = "last_extent";

    /**
     * Holds only static methods, so no instance is ever made.
     */
    private ExtentManager() {
    }

    private static SharedPreferences getPreferences() {
        // Android hands back the same cached SharedPreferences object for a name within one
        // process, so fetching it on each call is cheap.
        return ADE.getContext().getSharedPreferences("extent_preferences", Context.MODE_PRIVATE);
    }

    public static BaseMap getLastBasemap() {
        return new Gson().fromJson(getPreferences().getString(LAST_BASEMAP, null), BaseMap.class);
    }

    public static void putLastBasemap(BaseMap baseMap) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        getPreferences().edit().putString(LAST_BASEMAP, new Gson().toJson(baseMap)).apply();
    }

    public static Extent getLastExtent() {
        return new Gson().fromJson(getPreferences().getString(LAST_EXTENT, null), Extent.class);
    }

    public static void putLastExtent(Extent extent) {
        getPreferences().edit().putString(LAST_EXTENT, new Gson().toJson(extent)).apply();
    }
}
