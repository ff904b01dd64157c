/*
 * Taps the main screen's map at Web Mercator points and waits for the panel to show what was
 * found. The cases are the stub server's objects under a parcel, a Realm favourite whose polygon
 * covers a point the server knows nothing of, an empty result, and a server failure with retry.
 * Its static helpers are shared with other tests. open builds the main screen from the splash
 * intent and closes the what's-new page. tap centres the camera on a point and taps the view's
 * centre, and await idles the main looper in 25 ms steps until a condition holds.
 */
package com.zenvozo.kadastr.ui.screen.main.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import com.google.android.material.tabs.TabLayout;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;

import io.realm.Realm;
import stubserver.CadastreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** A tap on the map identifies what lies under it and fills the panel. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void tapShowsWhatLiesUnderThePoint() throws Exception {
        MainActivity main = openMain();

        // the server's parcel, building, quarter, district, okrug and zone, the parcel first
        tap(main, 4186275, 7507375);
        View panel = main.findViewById(R.id.act_main_panel_content);
        // The wait is on both the number view and the tab count, so the panel is not read while
        // only some pages are in.
        await(() -> panel.findViewById(R.id.frg_page_cadastre_number) != null
                && ((TabLayout) panel.findViewById(R.id.frg_panel_pager_tab_layout)).getTabCount() == 6);
        assertEquals("77:01:0001001:1", ((TextView) panel.findViewById(R.id.frg_page_cadastre_number)).getText().toString());

        // a favourite whose stored polygon holds the point, where the server has nothing
        Realm.getDefaultInstance().executeTransaction(realm -> {
            FavoriteItem favorite = realm.createObject(FavoriteItem.class);
            favorite.setCadastreNumber("77:09:0009009:9");
            favorite.setCadastreTypeKey("parcel");
            SpatialReference mercator = new SpatialReference(102100);
            Geometry square = new Geometry(Geometry.Type.POLYGON, mercator);
            // The corners are given in ring order around the square.
            for (double[] corner : new double[][]{{4229900, 7539900}, {4230100, 7539900}, {4230100, 7540100}, {4229900, 7540100}}) {
                square.addPoint(new GeoPoint(corner[0], corner[1], mercator));
            }
            favorite.setGeometry(square.toWkb().data);
            favorite.setFavoritesUserData(realm.createObject(FavoritesUserData.class));
        });
        tap(main, 4230000, 7540000);
        await(() -> main.findViewById(R.id.frg_page_cadastre_number) != null
                && "77:09:0009009:9".equals(((TextView) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString()));

        // nothing at all
        tap(main, 4240000, 7550000);
        // For an empty answer the retry stays hidden, which tells it apart from the failure case
        // below.
        await(() -> main.findViewById(R.id.frg_pager_retry_back) != null && main.findViewById(R.id.frg_pager_retry_back).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_pager_nothing_found).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frg_pager_retry).getVisibility());

        // a failing server shows the error text with a retry
        stand.server.service(CadastreService.class).failing = true;
        // This is the same point as the first tap, so the failing flag is the only change; the
        // error text reuses the nothing-found view.
        tap(main, 4186275, 7507375);
        await(() -> main.findViewById(R.id.frg_pager_retry) != null && main.findViewById(R.id.frg_pager_retry).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.request_error), ((TextView) main.findViewById(R.id.frg_pager_nothing_found)).getText().toString());
    }

    /** The launcher, then the main screen it opens, with the what's-new page closed. */
    public static MainActivity openMain() throws Exception {
        return open().get();
    }

    /** As openMain, with the main screen's lifecycle. */
    public static ActivityController<MainActivity> open() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        // The screen is built from the splash step's intent, as after a launcher start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = controller.get();
        // The what's-new page arrives asynchronously, so open waits for its close button; every
        // caller's screen starts without that page.
        await(() -> main.findViewById(R.id.frg_whats_new_remove) != null);
        main.findViewById(R.id.frg_whats_new_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Centres the map on the Web Mercator point and taps the map there. */
    public static void tap(MainActivity main, double x, double y) {
        MapView map = main.getMapFragment().getMapView();
        // A 400 m box centred on the point maps the view's centre to exactly (x, y), so the tap
        // lands there whatever the view's size.
        map.setMapCamera(new MapCamera(new Envelope(x - 200, y - 200, x + 200, y + 200, new SpatialReference(102100))), false);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // An up 50 ms after the down keeps the gesture a short tap.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the server and background work answer. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 tries of 25 ms give about 10 s before the AssertionError.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so results posted to the main looper are
            // applied first.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
