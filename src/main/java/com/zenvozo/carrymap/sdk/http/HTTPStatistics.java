package com.zenvozo.carrymap.sdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts of the outcomes of the HTTP requests made to a host in this process.
 */
public class HTTPStatistics {
    public enum Flag {
        OK, ERROR, TIMEOUT
    }

    private static final Map<String, int[]> counts = new HashMap<>();

    private final String host;

    public HTTPStatistics(String host) {
        this.host = host;
    }

    public int getCount(Flag flag) {
        synchronized (counts) {
            int[] c = counts.get(host);
            return c == null ? 0 : c[flag.ordinal()];
        }
    }

    /**
     * Counts one request to the host with the outcome.
     */
    public static void count(String host, Flag flag) {
        synchronized (counts) {
            int[] c = counts.get(host);
            if (c == null) {
                counts.put(host, c = new int[Flag.values().length]);
            }
            c[flag.ordinal()]++;
        }
    }
}
