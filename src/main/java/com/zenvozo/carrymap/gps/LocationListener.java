package com.zenvozo.carrymap.gps;

import android.location.Location;

/**
 * Receives the locations of a provider; isAverageLocation marks a location averaged over fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location, boolean isAverageLocation);
}
