package com.zenvozo.carrymap.gps;

import android.location.Location;

/**
 * A location listener that ignores everything; override what is needed.
 */
public class SimpleLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location, boolean isAverageLocation) {
    }
}
