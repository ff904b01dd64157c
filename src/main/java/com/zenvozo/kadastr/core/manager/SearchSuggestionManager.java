/*
 * Keeps search suggestions as the keys of the SharedPreferences obtained from the base Manager,
 * each stored lower-case with an empty value. A list of all keys is cached in memory, and put and
 * clearAll rebuild it through invalidate. getAllFiltered narrows that list to entries that start
 * with a query.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.SharedPreferences;

import com.zenvozo.ade.core.manager.Manager;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionManager extends Manager {

    private SharedPreferences suggestionStorage;

    /**
     * Built lazily by getAll and replaced whole by invalidate; getAll hands out this list itself,
     * not a copy.
     */
    private ArrayList<String> allSuggestion;

    public SearchSuggestionManager() {
        suggestionStorage = getSharedPreferences();
        getAll();
    }

    public void put(String suggestion) {
        if (!suggestionStorage.contains(suggestion)) {
            // Only the key carries the suggestion; the stored value is always empty.
            suggestionStorage.edit().putString(suggestion.toLowerCase(), "").apply();
            invalidate();
        }
    }

    public List<String> getAll() {
        if (allSuggestion == null) {
            // Keys come out in whatever order the map from getAll gives them.
            allSuggestion = new ArrayList<String>(suggestionStorage.getAll().keySet());
        }
        return allSuggestion;
    }

    public void clearAll() {
        suggestionStorage.edit().clear().apply();
        invalidate();
    }

    public List<String> getAllFiltered(String query) {
        String lowerQuery;
        List<String> filtered;
        String value;
        List<String> all = getAll();
        // A null or empty query returns the full cached list. Otherwise matching is a lower-case
        // prefix test: the query "Par" becomes "par" and keeps "park" but not "spar".
        if (query != null && !query.isEmpty()) {
            lowerQuery = query.toLowerCase();
            filtered = new ArrayList<>();
            for (int i = 0; i < all.size(); i ++) {
                value = all.get(i);
                if (value != null && value.startsWith(lowerQuery)) {
                    filtered.add(all.get(i));
                }
            }
            return filtered;
        }
        else {
            return getAll();
        }
    }

    public void invalidate() {
        allSuggestion = new ArrayList<String>(suggestionStorage.getAll().keySet());
    }

}
