package com.zenvozo.kadastr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.main.panel.IdentifyTest;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A link that identifies an object, opening the app or reaching it while it runs, shows the object in the panel, the map zoomed to it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String PARCEL = "77:01:0001001:1";

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void aLinkToAParcelAndThePanelsShareLinkShowTheParcel() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launch("https://com.zenvozo.kadastr.app.link/?KadastrRU_link_action=identify&cadastre_number=" + PARCEL)).setup().visible();
        MainActivity main = screen.get();
        awaitParcel(main);

        main.findViewById(R.id.frg_page_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(main).getNextStartedActivity();
        }
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://\\S+").matcher(text);
        assertTrue(text, link.find());
        // what the first screen started besides (its location permission request) is done with
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // the share link reaches the running app (its main screen is single-task) while it shows another place
        IdentifyTest.tap(main, 4240000, 7550000);
        IdentifyTest.await(() -> main.findViewById(R.id.frg_pager_nothing_found) != null && main.findViewById(R.id.frg_pager_nothing_found).isShown());
        screen.newIntent(launch(link.group()));
        awaitParcel(main);
    }

    /** Launches the app with the link: the main screen's intent. */
    private static Intent launch(String link) throws InterruptedException {
        return SplashActivityTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Waits for the panel to show the parcel, with the map zoomed to it. */
    private static void awaitParcel(MainActivity main) throws InterruptedException {
        TextView number = null;
        for (int i = 0; i < 400 && (number == null || !PARCEL.equals(number.getText().toString())); i++) {
            // as on a device, a collection can come while the search runs
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            number = main.findViewById(R.id.frg_page_cadastre_number);
            Thread.sleep(25);
        }
        assertEquals(PARCEL, number.getText().toString());
        Envelope shown = ((MapView) main.findViewById(R.id.frg_map_map_view)).getMapState().getFittedBounds();
        assertTrue(shown.getXMin() < 4186300 && 4186300 < shown.getXMax() && shown.getYMin() < 7507450 && 7507450 < shown.getYMax());
        assertTrue(shown.getXMax() - shown.getXMin() < 10000);
    }
}
