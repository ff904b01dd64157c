/*
 * Robolectric tests of the parcel plan. The first test goes from a map tap to the plan pager and
 * checks pixel colours on both rendered pages. The second calls the image service's export
 * directly and checks the layer filter in the last request that the rule's server recorded. In the
 * first test the steps must run in order: each await polls until the view that the next step
 * clicks or reads is there.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.plan;

import static com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageService;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/** The plan of a tapped parcel and of its quarter. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void planButtonShowsTheParcelsAndItsQuartersPlan() throws Exception {
        MainActivity main = IdentifyTest.openMain();
        IdentifyTest.tap(main, 4186450, 7507650);
        // The null check comes first because findViewById gives null until the buttons' layout
        // exists, and await keeps polling until the button is both present and enabled.
        await(() -> main.findViewById(R.id.frg_buttons_center_button) != null && main.findViewById(R.id.frg_buttons_center_button).isEnabled());

        main.findViewById(R.id.frg_buttons_center_button).performClick();
        // page() dereferences getAdapter(), so the wait lasts until the pager exists and has an
        // adapter set.
        await(() -> main.findViewById(R.id.frg_plan_pager_view) != null && ((ViewPager) main.findViewById(R.id.frg_plan_pager_view)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.frg_plan_pager_view);

        // the parcel over its own extent, then over its quarter's (77:01:0001001: 2000 m square, 768x1024 px) with the quarter under it
        assertEquals(2, pager.getAdapter().getCount());
        Bitmap plan = page(pager, 0), parentPlan = page(pager, 1);
        // (384, 512) is the centre of a 768x1024 page, which is where the parcel is expected to be
        // drawn fully opaque.
        int parcel = plan.getPixel(384, 512);
        assertEquals(0xff, Color.alpha(parcel));
        // the parcel's cut corner is left clear
        assertEquals(0, plan.getPixel(0, 0));
        // On the quarter's page, the point (115, 819) must carry exactly the colour of the parcel
        // on its own page.
        assertEquals(parcel, parentPlan.getPixel(115, 819));
        int quarter = parentPlan.getPixel(737, 102);
        assertEquals(0xff, Color.alpha(quarter));
        // The quarter is opaque there too, but in a colour other than the parcel's.
        assertNotEquals(parcel, quarter);
    }

    @Test
    public void anExportFiltersEachLayerByItsOwnDef() throws Exception {
        AGSImageService service = new AGSImageService("http://pkk5.rosreestr.ru/arcgis/rest/services/Cadastre/Cadastre/MapServer");
        service.connect();
        HashMap<Integer, String> defs = new HashMap<>();
        defs.put(1, "ID = '77:1:1001'");
        // 102100 is the Esri well-known ID of Web Mercator, used here for both the envelope and
        // the output.
        SpatialReference mercator = new SpatialReference(102100);

        // the parcels' layer shown as it is, the quarters' one filtered
        service.requestImage(new Envelope(4185000, 7506000, 4188000, 7509000, mercator), mercator, 10, 10, 96,
                new int[]{0, 1}, defs, null, new TrackCancel());

        List<String> requests = stand.server.requests();
        // The export's query string is URL-encoded, so the last recorded request is decoded before
        // the plain layerDefs text is looked for.
        String export = URLDecoder.decode(requests.get(requests.size() - 1), "UTF-8");
        assertTrue(export, export.contains("layerDefs={\"1\":\"ID = '77:1:1001'\"}"));
    }

    /**
     * instantiateItem builds the page's view. The casts assume each page is an ImageView holding a
     * BitmapDrawable, and they throw ClassCastException otherwise.
     */
    private static Bitmap page(ViewPager pager, int position) {
        return ((BitmapDrawable) ((ImageView) pager.getAdapter().instantiateItem(pager, position)).getDrawable()).getBitmap();
    }
}
