/*
 * Decides which "what's new" notes and alerts to show. Notes are stored as Usages JSON in one
 * preferences file, with alerts under keys carrying the "alert/" prefix, and a second file records
 * the ids already handed out. Both getAlertsToLoad and getAll skip ids in that record and entries
 * whose version range leaves out the app version, using compare on dotted version strings. getAll
 * also records each id it returns, so a note is handed out once.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.models.alert.Alert;
import com.zenvozo.kadastr.core.models.whatsnew.Usages;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WhatsNewManager {

    public static final String ALERT_KEY_PREFIX = "alert/";

    /**
     * Names give the first argument's order against the second: Ascending means the first is
     * lower, Descending that it is higher.
     */
    public enum CompareResult {
        OrderedSame("OrderedSame"),
        OrderedAscending("OrderedAscending"),
        OrderedDescending("OrderedDescending");

        public final String value;

        CompareResult(String value) {
            this.value = value;
        }
    };

    private WhatsNewManager() {
    }

    /**
     * Overwrites any earlier value under the same key, so storing an alert from the same URL again
     * replaces it.
     */
    public static void storeWhatsNew(String key, String value) {
        SharedPreferences preferences = getStorage();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static SharedPreferences getStorage() {
        return ADE.getContext().getSharedPreferences("whats_new_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getShownStorage() {
        return ADE.getContext().getSharedPreferences("whats_new_preferences_shown", Context.MODE_PRIVATE);
    }

    public static ArrayList<Alert> getAlertsToLoad(ArrayList<Alert> alertArrayList) {
        ArrayList<Alert> alerts = new ArrayList<>();

        for (Alert alert : alertArrayList) {
            String key = alert.getId();

            // An alert whose id was already handed out is not downloaded again.
            if (getShownStorage().contains(key)) {
                continue;
            }

            if (!getIsInRange(alert.getStartVersion(), alert.getEndVersion())) {
                continue;
            }

            alerts.add(alert);
        }

        return alerts;
    }

    public static List<WhatsNew> getAll() {
        Gson gson;
        // Every value in this file is written by storeWhatsNew as a string, which the cast relies
        // on.
        Map<String, ?> list = getStorage().getAll();
        ArrayList<WhatsNew> usages = new ArrayList<>();
        ArrayList<WhatsNew> alerts = new ArrayList<>();
        ArrayList<WhatsNew> usagesAlerts = usages;
        for (Map.Entry<String, ?> entry : list.entrySet()) {
            gson = new GsonBuilder().create();
            String value = (String) entry.getValue();
            Usages settings = gson.fromJson(value, Usages.class);

            // The key only has to contain the prefix, not start with it; matching entries go to
            // the alert list.
            if (entry.getKey().contains(ALERT_KEY_PREFIX)) {
                usagesAlerts = alerts;
            } else {
                usagesAlerts = usages;
            }

            // The record stores the whole Usages JSON under each id, but only the key's presence
            // is checked.
            for (WhatsNew wn : settings.getWhatsNew()) {
                String key = wn.getId();

                if (getShownStorage().contains(key)) {
                    continue;
                }

                // The range of the first note in the Usages decides for all of its notes.
                if (isInRange(settings)) {
                    usagesAlerts.add(wn);
                    // Marking happens while collecting, so a second call returns none of these
                    // notes.
                    getShownStorage().edit().putString(key, value).apply();
                }
            }
        }

        sortByPriority(usages);
        sortByPriority(alerts);

        // Notes come first and alerts after, each group already sorted by priority.
        usages.addAll(alerts);

        return usages;
    }

    private static void sortByPriority(ArrayList<WhatsNew> list) {
        Collections.sort(list, new Comparator<WhatsNew>() {
            @Override
            public int compare(WhatsNew whatsNew, WhatsNew t1) {
                // Priorities are compared as dotted numbers, and a lower first value returns 1, so
                // higher priority sorts first: "2" goes before "1.5". Collections.sort is stable,
                // so equal priorities keep the order they were collected in.
                switch (WhatsNewManager.compare(whatsNew.getPriority(), t1.getPriority())) {
                    default:
                    case OrderedSame:
                        return 0;
                    case OrderedAscending:
                        return 1;
                    case OrderedDescending:
                        return -1;
                }
            }
        });
    }

    private static boolean isInRange(Usages usages) {
        // Needs at least one note in the Usages, since only the first one's range is read.
        return getIsInRange(usages.getWhatsNew().get(0).getStartVersion(), usages.getWhatsNew().get(0).getEndVersion());
    }

    // Checks the app version "6.4.1" against the given start/end range
    private static boolean getIsInRange(String startVersion, String endVersion) {
        // A start later than 6.4.1 excludes the entry; an equal or earlier start passes.
        if (compare(startVersion, "6.4.1") == CompareResult.OrderedDescending) {
            return false;
        }

        // An empty end means no upper bound. Otherwise the app version must be strictly lower:
        // start "6.0" with end "6.5" passes, end "6.4.1" does not.
        if (endVersion.isEmpty()) {
            return true;
        } else {
            return compare("6.4.1", endVersion) == CompareResult.OrderedAscending;
        }
    }

    /**
     * Walks the parts of v1 from left to right, and parseInt throws on a part that is not a
     * number, such as an empty string. Examples: "6.10" against "6.9" gives Descending since 10 >
     * 9. "6.4.1" against "6.4" gives Descending because v2 runs out first. "6.4" against "6.4.1"
     * ends the loop equal and returns Ascending because v2 is longer.
     */
    private static CompareResult compare(String v1, String v2) {
        String[] levels1 = v1.split("\\.");
        String[] levels2 = v2.split("\\.");

        for (int i = 0; i < levels1.length; i++) {
            if (i >= levels2.length) {
                return CompareResult.OrderedDescending;
            }

            Integer v1Part = Integer.parseInt(levels1[i]);
            Integer v2Part = Integer.parseInt(levels2[i]);

            if (v1Part != null) {
                if (v2Part == null) {
                    return CompareResult.OrderedDescending;
                }

                if (v1Part > v2Part) {
                    return CompareResult.OrderedDescending;
                } else if (v1Part < v2Part) {
                    return CompareResult.OrderedAscending;
                }
            }
            else
            if (v2Part != null) {
                return CompareResult.OrderedAscending;
            }
        }

        return levels2.length > levels1.length ? CompareResult.OrderedAscending : CompareResult.OrderedSame;
    }

}
