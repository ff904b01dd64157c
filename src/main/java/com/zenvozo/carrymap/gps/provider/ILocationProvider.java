package com.zenvozo.carrymap.gps.provider;

import android.app.Activity;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;

/**
 * A source of device locations: one-off requests with a callback, and tracking to listeners.
 */
public interface ILocationProvider {
    enum Error {
        NO_PERMISSION, PROVIDERS_DISABLED
    }

    /**
     * A location, or the error that kept it from coming; neither when none came in time.
     */
    class Result {
        private final Location location;
        private final Error error;

        public Result(Location location, Error error) {
            this.location = location;
            this.error = error;
        }

        public Location getLocation() {
            return location;
        }

        public Error getError() {
            return error;
        }
    }

    interface Callback {
        /**
         * Returns true to go on receiving results; isLast marks the final one.
         */
        boolean onResult(Result result, boolean isLast);
    }

    /**
     * Asks for the current location; the activity or fragment asks for the permission if needed.
     */
    void start(Activity activity, Fragment fragment, Callback callback);

    /**
     * Stops a request made by start.
     */
    void cancelAction();

    Location getLocation();

    boolean isTracked();

    void startTrack();

    /**
     * Starts tracking with the settings; null keeps the current ones.
     */
    void startTrack(Settings settings);

    void stopTrack();

    void requestLocation();

    Settings getSettings();

    void setSettings(Settings settings);

    Integer getPriority();

    boolean isReady();

    boolean isAvailableProviders();

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);
}
