/*
 * Checks the legend in the layers screen's list for the map's current scale. The camera is set to
 * a planar scale of 1:200 000, the layers screen is opened through LayersFragmentTest.openLayers,
 * and the list is polled until legend rows appear. Each legend row is a LinearLayout whose first
 * child is an image holding a bitmap and whose second child is the label; the labels of the layers
 * visible at that scale must appear in order.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The legend of the layers screen, from the map services, for the map's scale. */
@RunWith(RobolectricTestRunner.class)
public class LegendTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void legendListsTheItemsOfTheVisibleLayersAtTheMapsScale() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // at 1:200 000 the stand-in's parcels (to 1:300 000) and quarters (at all scales) show, buildings (to 1:100 000) don't
        main.getMapFragment().getMapView().setMapCamera(new MapCamera(new GeoPoint(4200000, 7500000, new SpatialReference(102100)), 200000, MapCamera.ScaleType.PLANAR), false);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup list = LayersFragmentTest.openLayers(main).findViewById(R.id.frg_layers_list);
        List<String> labels = new ArrayList<>();
        // Polls up to 400 times, 25 ms apart, for about 10 seconds in all, idling the main looper
        // each time; the loop stops at the first pass that finds any legend row, so every expected
        // row must be there in that same pass.
        for (int i = 0; i < 400 && labels.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                View child = list.getChildAt(j);
                if (child instanceof LinearLayout) {
                    labels.add(((TextView) ((LinearLayout) child).getChildAt(1)).getText().toString());
                    // Each legend image must be a BitmapDrawable with a bitmap; another drawable
                    // type fails the cast and a missing bitmap fails the assertion.
                    assertNotNull(((BitmapDrawable) ((ImageView) ((LinearLayout) child).getChildAt(0)).getDrawable()).getBitmap());
                }
            }
        }
        // The order is the order of the rows in the list.
        assertEquals(List.of("Земельные участки", "Кадастровые кварталы"), labels);
    }
}
