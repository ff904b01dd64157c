/*
 * Checks the layers screen of the main screen's menu against the layers the map holds. sublayers
 * finds the ArcGIS image layer for a service URL and lists its sublayer ids, or gives null when
 * the map has no such layer, and checkBox finds a switch in the screen's list by its label. The
 * test switches off a cadastre sublayer, picks a thematic map twice, closes the screen with back,
 * and builds a new main screen from the same intent to check that the switched-off sublayer stays
 * off and the switches show it.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageLayer;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageMapLayer;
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

/** The layers screen of the menu switches the map's services and picks the thematic map. */
@RunWith(RobolectricTestRunner.class)
public class LayersFragmentTest {

    /**
     * Each layer's getSource is compared to these URLs with equals, so they must match exactly.
     */
    private static final String CADASTRE = "http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/Cadastre/MapServer",
            THEMATIC = "http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/Thematic/MapServer";

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void switchedOffServiceLeavesTheMapAndStaysOff() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = open(next);
        // At the start all three sublayers of the cadastre service, ids 0, 1 and 2, are drawn.
        assertEquals(List.of(0, 1, 2), sublayers(main, CADASTRE));

        View layers = openLayers(main);
        // Switching off "Земельные участки" must drop sublayer 0 from the cadastre layer, leaving
        // 1 and 2.
        checkBox(layers, "Земельные участки").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2), sublayers(main, CADASTRE));

        // a thematic map is drawn when picked, and goes when picked again
        checkBox(layers, "Кадастровая стоимость").performClick();
        // This is checked without idling the looper, so the thematic layer must be on the map once
        // the click returns.
        assertEquals(List.of(0), sublayers(main, THEMATIC));
        checkBox(layers, "Кадастровая стоимость").performClick();
        // A second pick of the same thematic map takes its layer off, so sublayers gives null.
        assertNull(sublayers(main, THEMATIC));

        // back closes the screen
        layers.findViewById(R.id.frg_layers_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the layers screen closed, the help fragment container holds no fragment.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment));

        // the next run keeps the choice
        main = open(next);
        // The new screen still draws sublayers 1 and 2 only, and its switches match: land parcels
        // off, buildings on.
        assertEquals(List.of(1, 2), sublayers(main, CADASTRE));
        layers = openLayers(main);
        assertFalse(checkBox(layers, "Земельные участки").isChecked());
        assertTrue(checkBox(layers, "Здания и сооружения").isChecked());
    }

    private static MainActivity open(Intent next) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the layers screen from the menu. */
    static View openLayers(MainActivity main) {
        // openLayers is package-private and static so LegendTest in this package reuses it; the
        // fragment is found by the tag made from its class's toString.
        main.findViewById(R.id.frg_legend_layers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(LayersFragment.class.toString()).getView();
    }

    private static CheckBox checkBox(View layers, String label) {
        ViewGroup list = layers.findViewById(R.id.frg_layers_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only CheckBox children are compared; other rows in the same list, such as the
            // legend's LinearLayout rows, are skipped.
            if (list.getChildAt(i) instanceof CheckBox && label.equals(((CheckBox) list.getChildAt(i)).getText().toString())) {
                return (CheckBox) list.getChildAt(i);
            }
        }
        // An unknown label fails the test with the label in the message.
        throw new AssertionError("no switch " + label);
    }

    /** The sublayer ids that the map draws from the service, or null when it draws none. */
    private static List<Integer> sublayers(MainActivity main, String url) {
        // The first image layer whose source equals the URL decides the result.
        for (MapLayer layer : main.getMapFragment().getMapView().getLayers()) {
            if (layer instanceof AGSImageMapLayer && url.equals(layer.getSource())) {
                List<Integer> ids = new ArrayList<>();
                for (AGSImageLayer sublayer : ((AGSImageMapLayer) layer).getLayers()) {
                    ids.add(sublayer.getInfo().getId());
                }
                return ids;
            }
        }
        return null;
    }
}
