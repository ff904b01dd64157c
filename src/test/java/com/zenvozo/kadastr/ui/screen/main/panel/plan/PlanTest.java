package com.zenvozo.kadastr.ui.screen.main.panel.plan;

import static com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J14: the plan of a tapped parcel and of its quarter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlanTest.RecordingNative.class, instrumentedPackages = "com.zenvozo.carrymap.sdk.Native")
public class PlanTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void planButtonShowsTheParcelsAndItsQuartersPlan() throws Exception {
        MainActivity main = IdentifyTest.openMain();
        IdentifyTest.tap(main, 4186450, 7507650);
        await(() -> main.findViewById(R.id.frg_buttons_center_button) != null && main.findViewById(R.id.frg_buttons_center_button).isEnabled());

        main.findViewById(R.id.frg_buttons_center_button).performClick();
        await(() -> main.findViewById(R.id.frg_plan_pager_view) != null && ((ViewPager) main.findViewById(R.id.frg_plan_pager_view)).getAdapter() != null);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.frg_plan_pager_view)).getAdapter().getCount());
        assertTrue(RecordingNative.requests.toString(), RecordingNative.requests.contains("768x1024@96 0:ID = '77:1:1001:1'"));
        assertTrue(RecordingNative.requests.toString(), RecordingNative.requests.contains("768x1024@96 0:ID = '77:1:1001:1' 1:ID = '77:1:1001'"));
    }

    /** The engine's stand-in, recording each image request: its size, dpi and layer definitions. */
    @Implements(Native.class)
    public static class RecordingNative {
        static final List<String> requests = new CopyOnWriteArrayList<>();

        @Implementation
        protected static Bitmap ImageServiceRequestImage(long h, double xmin, double ymin, double xmax, double ymax, long sr, int width, int height, int dpi, int[] layerIds, Object[] layerDefs, Object[] dynamicProjection, long cancel, Object a, Object b) {
            StringBuilder request = new StringBuilder(width + "x" + height + "@" + dpi);
            for (int i = 1; i < layerDefs.length; i += 2) {
                request.append(' ').append(layerDefs[i - 1]).append(':').append(((QueryFilter) layerDefs[i]).getWhereClause().getSql());
            }
            requests.add(request.toString());
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
