package com.zenvozo.carrymap.gps;

import java.io.Serializable;

/**
 * Settings of a location provider.
 */
public class Settings implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds between the locations of a track, for every provider.
     */
    public static Long TrackInterval = 1000L;
}
