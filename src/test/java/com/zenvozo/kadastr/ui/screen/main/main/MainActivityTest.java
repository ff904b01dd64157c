/*
 * Opens the main screen as after a launcher start and checks the map's layer stack, its starting
 * centre and its controls. It then opens the drawer from the hamburger button and checks the
 * stored alert shown in the what's-new pager. Tapping the pager's close button removes it. A
 * second activity built from the same intent shows that the dismissal outlives the first screen.
 */
package com.zenvozo.kadastr.ui.screen.main.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.ui.screen.main.whatsnew.WhatsNewPager;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void mainScreenShowsTheMapWithItsLayersAndControls() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the settings' base map, one layer for the visible cadastral services, and the favourites
        List<String> layers = new ArrayList<>();
        for (MapLayer layer : main.getMapFragment().getMapView().getLayers()) {
            // The base map and GPKG layers are named by class and the rest by layer name, so the
            // expected list does not depend on those two layers' own names.
            layers.add(layer instanceof OsmMapLayer || layer instanceof RealmGPKGMapLayer ? layer.getClass().getSimpleName() : layer.getName());
        }
        // The expected order is the order getLayers returns, top favourites first in this list and
        // the base map last.
        assertEquals(List.of("RealmGPKGMapLayer", "http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/Cadastre/MapServer", "OsmMapLayer"), layers);
        // no fix on a first run: the settings' initial extent
        GeoPoint centre = main.getMapFragment().getMapView().getMapState().getPosition();
        // The centre is in Web Mercator metres, and the bounds form a 100 km box, so any start
        // inside the initial extent passes while a centre at 0,0 fails.
        assertTrue(centre.x > 4150000 && centre.x < 4250000 && centre.y > 7450000 && centre.y < 7550000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_map_scale_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_map_lin_zoom_buttons).getVisibility());

        main.findViewById(R.id.frg_map_menu_hamburger).performClick();
        DrawerLayout drawer = main.findViewById(R.id.act_main_drawer);
        // Forty 20 ms frames give the drawer 800 ms of simulated time to slide open; computeScroll
        // advances its motion each frame, because nothing draws the view here.
        for (int frame = 0; frame < 40; frame++) {
            // the display's frames, which move the drawer as it draws
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));

        // the stored alert shows once, until it is closed
        assertEquals("Технические работы", ((TextView) main.findViewById(R.id.frg_whats_new_title)).getText().toString());
        // its half-transparent details colour
        assertEquals(127, Color.alpha(((TextView) main.findViewById(R.id.frg_whats_new_details)).getCurrentTextColor()));
        main.findViewById(R.id.frg_whats_new_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WhatsNewPager.class.toString()));
        // A new activity from the same intent shows no alert, so the close was stored and not only
        // held in the removed fragment.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.findViewById(R.id.frg_whats_new_title));
    }
}
