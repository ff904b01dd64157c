/*
 * Robolectric test of the launcher's start. It stores a favourite with an old update time, runs
 * the launcher through launch(), and checks several things: the intent for the next screen, the
 * analytics start event, the settings request to the rule's server, the default visible layers,
 * and the service started to update the favourite. It then launches again with a redirect extra
 * and expects the web screen instead. launch() is public and static and is also used by other
 * tests to get the launcher's intent.
 */
package com.zenvozo.kadastr.ui.screen.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.UpdateFavoritesIntentService;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.manager.LayersVisibilityManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.models.main.MapService;
import com.zenvozo.kadastr.ui.screen.WebActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/** The launcher's whole start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void launchSyncsSettingsAndOpensTheMainScreen() throws Exception {
        // The favourite is stored before the launch so that the launch finds it. An update time of
        // Date(0), the epoch, is older than any real one.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            FavoriteItem stale = realm.createObject(FavoriteItem.class);
            stale.setCadastreNumber("77:01:0001001:1");
            stale.setUpdateTime(new Date(0));
            // The favourite gets its own FavoritesUserData object, created in the same
            // transaction.
            stale.setFavoritesUserData(realm.createObject(FavoritesUserData.class));
        });

        Intent next = launch(new Intent(Intent.ACTION_MAIN));

        // launch() returns the first started intent that has a component, and here it must name
        // the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<String> events = new ArrayList<>();
        for (Pair<String, ?> event : FirebaseAnalytics.getLoggedEvents()) {
            // Only event names are kept, so the check ignores each event's parameters.
            events.add(event.first);
        }
        assertTrue(events.toString(), events.contains("application_start"));
        // The exact request line shows that the settings file was fetched from the rule's server.
        assertTrue(stand.server.requests().toString(), stand.server.requests().contains("GET /settings/kadastrru.json"));
        List<MapService> defaults = SettingsManager.getWorkingMain().getKadastrru().getDefaultVisibleMapServices();
        // Without this check an empty list would let the loop below pass with nothing tested.
        assertTrue(!defaults.isEmpty());
        for (MapService service : defaults) {
            // Each default visible service must be switched on in LayersVisibilityManager, under
            // its id.
            assertTrue(service.getId(), LayersVisibilityManager.get(service.getId()));
        }
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The stale favourite makes the launcher start UpdateFavoritesIntentService.
        assertEquals(UpdateFavoritesIntentService.class.getName(), update.getComponent().getClassName());
        CadastreFeature feature = (CadastreFeature) update.getSerializableExtra(UpdateFavoritesIntentService.FEATURE_INTENT_KEY);
        // The feature passed in the service's intent is the one stored above, found by its number.
        assertEquals("77:01:0001001:1", feature.getCadastreNumber());

        // a later launch from a tapped push that carries a redirect opens the web page instead
        next = launch(new Intent(Intent.ACTION_MAIN).putExtra("redirect_url", "https://example.org/news"));
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/news", next.getStringExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY));
    }

    /** Starts the launcher as Android would, waits for the screen it opens and, as it has no history, ends it. */
    public static Intent launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a real launch would.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Activity splash = controller.get();
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // the queue is the whole app's: a permission request of an earlier screen is passed over
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Only an intent that names a component counts as the screen the launcher opened.
            if (next != null && next.getComponent() != null) {
                // The launcher is taken through pause, stop and destroy, so a later launch()
                // starts a fresh one.
                controller.pause().stop().destroy();
                return next;
            }
            Thread.sleep(25);
        }
        // After 400 rounds of about 25 ms each without a started screen, the test fails.
        throw new AssertionError("the launcher opened no screen");
    }
}
