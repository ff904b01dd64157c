/*
 * Wraps Android's LocationManager for two uses: a one-off request through start, which hands a
 * Callback the last known location and then the first new fix or a timeout, and tracking, which
 * sends every fix to the registered listeners. Both platform listeners record each fix in
 * location, and getLocation returns that value before it asks the platform. Updates come on the
 * main looper, where the timeout also runs, so fixes and the timeout arrive on one thread. Each
 * start first calls cancelAction, so a stale callback or timeout never outlives a new request.
 */
package com.zenvozo.carrymap.gps.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Locations from Android's location service. A request gives the last known location first and
 * ends with the next fix, or with no location after a timeout.
 */
@SuppressLint("MissingPermission")
public class DefaultLocationProvider implements ILocationProvider {
    /**
     * A request that has no fix after 30000 ms (30 s) ends with a Result that holds neither a
     * location nor an error.
     */
    private static final long REQUEST_TIMEOUT_MS = 30000;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners while trackListener is iterating
     * over them.
     */
    private final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private Settings settings;
    private Location location;
    /**
     * The callback of the running request; it is null when no request runs.
     */
    private Callback callback;
    private boolean tracked;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Ends the request with an empty Result, marked as the last one.
            finish(null);
        }
    };

    /**
     * The fix that ends a request.
     */
    private final android.location.LocationListener requestListener = l -> {
        // The fix is cached before the request ends, so getLocation returns it afterwards.
        location = l;
        finish(l);
    };

    /**
     * Every tracking fix, and the single fix of requestLocation, goes to all listeners as a
     * location that is not averaged.
     */
    private final android.location.LocationListener trackListener = l -> {
        location = l;
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(l, false);
        }
    };

    public DefaultLocationProvider(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Either the fine or the coarse permission is enough.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> providers() {
        return DefaultCreator.UseDefault ? Collections.singletonList(LocationManager.GPS_PROVIDER)
                : manager.getProviders(true);
    }

    @Override
    public void start(Activity activity, Fragment fragment, Callback callback) {
        // Ends any earlier request first, which drops its callback without a final result.
        cancelAction();
        if (!hasPermission()) {
            if (fragment != null) {
                // Request code 0; the dialog's answer is not awaited, and the callback gets
                // NO_PERMISSION at once as the last result.
                fragment.requestPermissions(PERMISSIONS, 0);
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
            }
            deliver(callback, new Result(null, Error.NO_PERMISSION), true);
            return;
        }
        if (!isAvailableProviders()) {
            deliver(callback, new Result(null, Error.PROVIDERS_DISABLED), true);
            return;
        }
        Location last = getLocation();
        // The last known location goes out as a result that is not final; if the callback returns
        // false, or is null, no updates are requested and nothing more is delivered.
        if (last != null && !deliver(callback, new Result(last, null), false)) {
            return;
        }
        // Stored only here, so the early returns above leave no callback behind.
        this.callback = callback;
        for (String provider : providers()) {
            // Zero time and zero distance, so the first fix from any of the providers ends the
            // request.
            manager.requestLocationUpdates(provider, 0, 0, requestListener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, REQUEST_TIMEOUT_MS);
    }

    private static boolean deliver(Callback callback, Result result, boolean isLast) {
        // A null callback counts as not wanting more results.
        return callback != null && callback.onResult(result, isLast);
    }

    private void finish(Location l) {
        // Taken before cancelAction clears the field, so the final result still reaches it.
        Callback c = callback;
        // Removes the request listener and the timeout, so only one final result is delivered.
        cancelAction();
        deliver(c, new Result(l, null), true);
    }

    @Override
    public void cancelAction() {
        callback = null;
        handler.removeCallbacks(timeout);
        manager.removeUpdates(requestListener);
    }

    /**
     * The latest location received, or else the newest one the platform knows.
     */
    @Override
    public Location getLocation() {
        // A fix received by this provider wins; without permission the cached value, possibly
        // null, is returned.
        if (location != null || !hasPermission()) {
            return location;
        }
        Location best = null;
        // Asks every enabled provider, whatever UseDefault says, and keeps the newest by fix time.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void startTrack() {
        startTrack(null);
    }

    @Override
    public void startTrack(Settings settings) {
        // Null keeps the current settings; the interval comes from the static
        // Settings.TrackInterval, not from these settings.
        if (settings != null) {
            this.settings = settings;
        }
        if (!hasPermission()) {
            // Without permission tracking does not start, and tracked keeps its value.
            return;
        }
        // Removed first, so a repeated call does not register the listener twice for a provider.
        manager.removeUpdates(trackListener);
        for (String provider : providers()) {
            manager.requestLocationUpdates(provider, Settings.TrackInterval, 0, trackListener, Looper.getMainLooper());
        }
        tracked = true;
    }

    @Override
    public void stopTrack() {
        manager.removeUpdates(trackListener);
        tracked = false;
    }

    /**
     * One location for the listeners.
     */
    @Override
    public void requestLocation() {
        if (hasPermission() && isAvailableProviders()) {
            // Asks only the first provider, GPS when UseDefault is set; the fix reaches the
            // listeners through trackListener.
            manager.requestSingleUpdate(providers().get(0), trackListener, Looper.getMainLooper());
        }
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public Integer getPriority() {
        return 0;
    }

    @Override
    public boolean isReady() {
        // True once the system has returned a LocationManager.
        return manager != null;
    }

    @Override
    public boolean isAvailableProviders() {
        // Checks only GPS and network, whichever providers UseDefault picks.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void addListener(LocationListener listener) {
        // A listener is kept once, however often it is added.
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }
}
