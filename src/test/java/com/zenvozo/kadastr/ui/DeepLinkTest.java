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
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J26: the app opened with a link that identifies an object shows it in the panel, the map zoomed to it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String PARCEL = "77:01:0001001:1";

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void aLinkToAParcelAndThePanelsShareLinkShowTheParcel() throws Exception {
        MainActivity main = openWithLink("https://com.zenvozo.kadastr.app.link/?KadastrRU_link_action=identify&cadastre_number=" + PARCEL);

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
        openWithLink(link.group());
    }

    /** Launches the app with the link and waits for the panel to show the parcel. */
    private MainActivity openWithLink(String link) throws InterruptedException {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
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
        return main;
    }
}
