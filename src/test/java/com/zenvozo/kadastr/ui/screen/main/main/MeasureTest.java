/*
 * Measures on the main screen's map. The camera is set to a 20 km square at the origin and measure
 * mode is opened. Three taps at fixed fractions of the view add vertices, and the shown result is
 * compared with a length and an area worked out from the same screen points. tap sends a down and
 * an up 50 ms apart and idles the looper; value checks the unit and parses the number before it.
 * Closing the mode ends with polling the review store for a score.
 */
package com.zenvozo.kadastr.ui.screen.main.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.review.entity.ReviewEntity;
import com.zenvozo.kadastr.review.service.ReviewService;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Locale;

/** Measuring a length, then an area, by taps on the main screen's map. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void threeTapsMeasureTheTriangle() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = main.getMapFragment().getMapView();
        // 20 km on the equator, where Web Mercator metres are ground metres (to 1e-5)
        map.setMapCamera(new MapCamera(new Envelope(0, 0, 20000, 20000, new SpatialReference(102100))), false);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.frg_map_measure_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_map_measure_relative_layout).getVisibility());
        MapState state = map.getMapState();
        float w = map.getWidth(), h = map.getHeight();
        // The map points come from the same state before tapping, so the expected values use the
        // points the taps resolve to. For example, if the 20 km box fills a square view, a to b is
        // 12 km and b to c is hypot(12, 10) ≈ 15.62 km.
        GeoPoint a = state.toMapPoint(w * 0.2f, h * 0.8f), b = state.toMapPoint(w * 0.8f, h * 0.8f), c = state.toMapPoint(w * 0.2f, h * 0.3f);
        tap(map, w * 0.2f, h * 0.8f);
        tap(map, w * 0.8f, h * 0.8f);
        tap(map, w * 0.2f, h * 0.3f);

        TextView title = main.findViewById(R.id.frg_map_measure_title), result = main.findViewById(R.id.frg_map_measure_result);
        assertEquals(main.getString(R.string.length), title.getText().toString());
        // The length is the open path a-b-c, not the closed ring; in the square example it is
        // about 27.62 km, checked to 0.002 km.
        assertEquals((Math.hypot(b.x - a.x, b.y - a.y) + Math.hypot(c.x - b.x, c.y - b.y)) / 1000, value(result, main.getString(R.string.length_km)), 0.002);

        main.findViewById(R.id.frg_map_measure_switcher).performClick();
        assertEquals(main.getString(R.string.area), title.getText().toString());
        // The shoelace formula for a triangle gives half the absolute cross product of the edges
        // from a, which is 12 × 10 / 2 = 60 km² in the square example.
        double area = Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
        // Dividing m² by 1e6 gives km², checked to 0.005 km².
        assertEquals(area / 1e6, value(result, main.getString(R.string.area_km2)), 0.005);

        // a long press copies it
        result.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must equal the shown text, unit included.
        assertEquals(result.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.value_copied), ShadowToast.getTextOfLatestToast());

        // close ends it and gives the rate-the-app prompt a good moment
        main.findViewById(R.id.frg_map_measure_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.frg_map_measure_relative_layout).getVisibility());
        ReviewEntity review = null;
        // The score is stored off the main thread, so the store is polled up to 80 times 25 ms
        // apart (about 2 s) until a score appears.
        for (int i = 0; i < 80 && (review == null || review.getScore() == null); i++) {
            Thread.sleep(25);
            review = new ReviewService().load();
        }
        // A finished measure leaves a score of exactly 1.0 in the review store.
        assertEquals(1.0, review.getScore(), 0);
    }

    private static void tap(MapView map, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Both events share one down time, and the up 50 ms later keeps the gesture a short tap.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number shown before the unit, as the screen writes it. */
    private static double value(TextView result, String unit) throws Exception {
        String text = result.getText().toString();
        // The text after the last space must be exactly the unit.
        assertEquals(unit, text.substring(text.lastIndexOf(' ') + 1));
        // The French number format reads a decimal comma, so "27,62 km" gives 27.62.
        return NumberFormat.getNumberInstance(Locale.FRANCE).parse(text.substring(0, text.lastIndexOf(' '))).doubleValue();
    }
}
