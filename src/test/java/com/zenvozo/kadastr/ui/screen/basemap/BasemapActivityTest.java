/*
 * Checks the base map chooser end to end. The map button starts BasemapActivity for a result; the
 * test builds the chooser from that recorded intent, clicks a grid cell by the base map's id and
 * hands the chooser's result code and intent back to the main screen through receiveResult. The
 * drawn base map is read as the map layer at priority 0, and the chooser's current choice as the
 * grid cells that have a background. A second MainActivity built from the same launch intent shows
 * that the choice is kept across runs.
 */
package com.zenvozo.kadastr.ui.screen.basemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.tile.AGSTileMapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.models.main.BaseMap;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MapFragment;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The base map button of the main screen, the chooser, and the choice kept across runs. */
@RunWith(RobolectricTestRunner.class)
public class BasemapActivityTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void chosenBaseMapIsDrawnAndKept() throws Exception {
        // ACTION_MAIN with no extras is a plain launcher start, with no push data.
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = main.getMapFragment().getMapView();
        // The map is moved to a 2000 by 2000 unit envelope and the looper idled, so the position
        // read next is the settled one to compare with after the chooser returns.
        map.setMapCamera(new MapCamera(new Envelope(4186000, 7507000, 4188000, 7509000, new SpatialReference(102100))), false);
        shadowOf(Looper.getMainLooper()).idle();
        GeoPoint place = map.getMapState().getPosition();

        // a first run: the settings' default (OSM) is the marked one
        BasemapActivity chooser = openChooser(main);
        assertEquals(List.of("osm"), marked(chooser));
        // The main screen is paused while the chooser is in front and resumed after the result, as
        // on a device; the map's position must survive that cycle.
        screen.pause();
        choose(main, chooser, "imagery");
        screen.resume();
        // back from the chooser, the map is where it was left
        assertEquals(place.x, map.getMapState().getPosition().x, 1);
        assertEquals(place.y, map.getMapState().getPosition().y, 1);
        MapLayer base = baseLayer(main);
        assertTrue(base instanceof AGSTileMapLayer);
        // Imagery must be an ArcGIS tile layer with exactly this service URL as its source.
        assertEquals("https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer", base.getSource());

        // the next run starts with it and marks it
        main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(baseLayer(main) instanceof AGSTileMapLayer);
        chooser = openChooser(main);
        assertEquals(List.of("imagery"), marked(chooser));

        // "no base map" leaves the map without one; OSM is any other type
        choose(main, chooser, "no_basemap");
        // After no_basemap no layer sits at priority 0, so baseLayer returns null.
        assertNull(baseLayer(main));
        choose(main, openChooser(main), "osm");
        assertTrue(baseLayer(main) instanceof OsmMapLayer);
    }

    /**
     * Clicking the button must record a start-for-result request; building the chooser from that
     * exact intent gives it whatever extras the main screen put in.
     */
    private static BasemapActivity openChooser(MainActivity main) {
        main.findViewById(R.id.frg_map_btn_basemap).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        BasemapActivity chooser = Robolectric.buildActivity(BasemapActivity.class, request.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private static GridView grid(BasemapActivity chooser) {
        GridView grid = chooser.findViewById(R.id.basemap_grid_view);
        // The grid gets an exact 480 by 800 size and a layout before its adapter is used, so it
        // has real bounds for the views and item clicks that follow.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    /** The ids of the highlighted cells. */
    private static List<String> marked(BasemapActivity chooser) {
        // A fresh view is made for each position with convertView null, so each cell's background
        // reflects the adapter's current choice; a cell with any background counts as marked.
        GridView grid = grid(chooser);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.getBackground() != null) {
                ids.add(((BaseMap) grid.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    private static void choose(MainActivity main, BasemapActivity chooser, String id) {
        GridView grid = grid(chooser);
        int position = -1;
        // Scans every item, so the last one whose id equals the wanted id is clicked; position
        // stays -1 if none matches.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (id.equals(((BaseMap) grid.getAdapter().getItem(i)).getId())) {
                position = i;
            }
        }
        // The position is passed as the row id as well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(chooser.isFinishing());
        // The chooser must finish with MapFragment.BASEMAP_RESULT_CODE rather than a standard
        // result code, and that code with the result intent is delivered to the main screen as
        // coming from BasemapActivity.
        assertEquals(MapFragment.BASEMAP_RESULT_CODE, shadowOf(chooser).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, BasemapActivity.class), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idling lets the main screen act on the result before the caller inspects the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The base map is the layer at priority 0. */
    private static MapLayer baseLayer(MainActivity main) {
        // Returns the first layer at priority 0 in getLayers order.
        for (MapLayer layer : main.getMapFragment().getMapView().getLayers()) {
            if (layer.getPriority() == 0) {
                return layer;
            }
        }
        return null;
    }
}
