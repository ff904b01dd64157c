/*
 * Checks the map's location button through Robolectric's location manager shadow. Without the
 * permission, the button asks for fine location and the map does not follow. With both providers
 * off, it opens the location settings. With a simulated GPS fix, a newly built main screen starts
 * centred on it at 1:10000. The test then checks that the button recentres the map, and that fixes
 * move the map while the screen is resumed but not while it is paused. assertCentre polls until
 * the camera has moved and compares the position in WGS84.
 */
package com.zenvozo.kadastr.ui.screen.main.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager.PanMode;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** The location button of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    @Rule
    public ServerRule stand = new ServerRule();

    /**
     * Each test instance takes the shadow of the application's LocationManager, which lets the
     * test switch providers and inject fixes.
     */
    private final ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));

    @Test
    public void locationButtonCentresTheMapOnTheFixAndFollowsIt() throws Exception {
        ActivityController<MainActivity> screen = open();
        MainActivity main = screen.get();
        MapView map = main.getMapFragment().getMapView();
        GeoPoint before = map.getMapState().getPosition();

        // without the permission it is asked for, and the map stays
        main.findViewById(R.id.frg_map_btn_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // PanMode.NOTHING means the map is not following the location.
        assertEquals(PanMode.NOTHING, map.getLocationManager().getPanMode());
        // with location turned off its settings are shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first, so the click reaches the provider check instead of
        // asking again.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.frg_map_btn_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(PanMode.NOTHING, map.getLocationManager().getPanMode());
        // Only x is compared, to 1e-6 Mercator metres, to show that the map did not move.
        assertEquals(before.x, map.getMapState().getPosition().x, 1e-6);

        // with a fix a screen opens on it at the settings' gpsScale
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is injected before the new screen is built, so that screen starts with a fix
        // present.
        locations.simulateLocation(fix(55.75, 37.62));
        screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().visible();
        main = screen.get();
        map = main.getMapFragment().getMapView();
        assertCentre(map, 55.75, 37.62);
        // The geodesic scale must be 10000, within 1.
        assertEquals(10000, map.getMapState().getGeodesicalScale(), 1);

        // the button brings the map back to it and follows it while the screen is shown
        map.setMapCamera(new MapCamera(new Envelope(4150000, 7450000, 4250000, 7550000, new SpatialReference(102100))), false);
        main.findViewById(R.id.frg_map_btn_location).performClick();
        assertCentre(map, 55.75, 37.62);
        locations.simulateLocation(fix(55.70, 37.50));
        assertCentre(map, 55.70, 37.50);
        // While paused the screen stops following, so the next fix leaves the centre at the last
        // one.
        screen.pause();
        locations.simulateLocation(fix(55.60, 37.40));
        assertCentre(map, 55.70, 37.50);
        // back on the screen, the map is where it was left
        screen.resume();
        // Resuming alone does not jump to the fix delivered while paused.
        assertCentre(map, 55.70, 37.50);
        // and follows the fix again
        locations.simulateLocation(fix(55.65, 37.45));
        assertCentre(map, 55.65, 37.45);
    }

    private static ActivityController<MainActivity> open() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // A current time is set, since a new Location otherwise carries time 0.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Waits for the camera's move, then checks where it is. */
    private static void assertCentre(MapView map, double lat, double lon) throws InterruptedException {
        GeoPoint centre = null;
        // Up to 40 rounds of 25 ms (about 1 s) run until the latitude matches to 1e-6; centre
        // stays null while the layers are not yet drawn.
        for (int i = 0; i < 40 && (centre == null || Math.abs(centre.y - lat) > 1e-6); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // a new screen draws once its base map has loaded
            centre = map.isDrawLayers() ? map.getMapState().getPosition().castToProjection(SpatialReference.wgs84()) : null;
            Thread.sleep(25);
        }
        // After the cast to WGS84, y is the latitude and x is the longitude.
        assertEquals(lat, centre.y, 1e-6);
        assertEquals(lon, centre.x, 1e-6);
    }
}
