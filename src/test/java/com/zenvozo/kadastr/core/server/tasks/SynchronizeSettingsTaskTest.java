/*
 * Runs SynchronizeSettingsTask twice: first against what the server offers at the start, then
 * after newer main, identify and alert documents are published. Each run blocks until the task
 * finishes and then idles the main looper, so work posted back from the task is done before the
 * checks. The checks read SettingsManager's working documents, the what's-new pages, the stored
 * settings versions and the logged analytics events.
 */
package com.zenvozo.kadastr.core.server.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.manager.LocalManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.manager.WhatsNewManager;
import com.zenvozo.kadastr.core.models.Version;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The settings sync that SplashActivity starts, against the stand-in settings server. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeSettingsTaskTest {

    /**
     * The server whose documents and versions publish changes between the two runs.
     */
    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void bundledDocumentsAreStoredAndOnlyValidServerDocumentsKept() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        sync();
        // The bundled main document carries version 1.
        assertEquals(1, SettingsManager.getWorkingMain().getKadastrru().getVersion());
        assertEquals(Integer.valueOf(1), SettingsManager.getWorkingIdentify().getKadastrru().getVersion());
        // the alert for this app version became a what's-new page, the one for old versions did not
        List<String> pages = new ArrayList<>();
        for (WhatsNew page : WhatsNewManager.getAll()) {
            pages.add(page.getId() + ":" + page.getTitle().getText());
        }
        assertEquals(List.of("alert-maintenance:Технические работы"), pages);

        // withVersion sets the document's inner version to 2, matching the published 2, so this
        // one is taken.
        stand.server.publish("main", 2, withVersion(app.getRawString(R.raw.kadastrru_main), 2));
        // advertised as 2, but the document inside still says 1
        stand.server.publish("identify", 2, app.getRawString(R.raw.kadastrru_identify));
        // a new alert whose page can't be had
        stand.server.publish("alert", 2, "{\"version\":2,\"alerts\":[{\"id\":\"alert-new\",\"url\":\"alerts/new.json\",\"startVersion\":\"1.0\",\"endVersion\":\"\"}]}");
        sync();
        // main rises to 2; identify stays at 1, since its inner version did not match the
        // advertised 2.
        assertEquals(2, SettingsManager.getWorkingMain().getKadastrru().getVersion());
        assertEquals(Integer.valueOf(1), SettingsManager.getWorkingIdentify().getKadastrru().getVersion());
        // the stored list keeps the old versions of what wasn't taken, so the next start asks again
        assertEquals("[main 2, identify 1]", stored("main", "identify").toString());
        List<String> events = new ArrayList<>();
        // Only event names are compared; their parameters are ignored.
        for (Pair<String, ?> event : FirebaseAnalytics.getLoggedEvents()) {
            events.add(event.first);
        }
        // The list is the failure message, so a failed run shows which events were logged.
        assertTrue(events.toString(), events.contains("json_setup_used_server_json") && events.contains("jsons_cant_update_from_srv_id"));
    }

    private void sync() throws Exception {
        // get() blocks until the task's work has returned, and the idle then runs what it posted
        // to the main thread.
        new SynchronizeSettingsTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the stored versions whose names were given, as "name version", in the stored list's
     * order. That order is why the expected text is "[main 2, identify 1]".
     */
    private static List<String> stored(String... names) {
        List<String> versions = new ArrayList<>();
        for (Version version : LocalManager.loadSettingsVersion().getVersions()) {
            if (List.of(names).contains(version.getName())) {
                versions.add(version.getName() + " " + version.getVersion());
            }
        }
        return versions;
    }

    /**
     * Parses the document, overwrites kadastrru.version and serialises it again. With version 2
     * the inner "version" field becomes 2, and the rest of the document is unchanged.
     */
    private static String withVersion(String document, int version) {
        JsonObject root = new JsonParser().parse(document).getAsJsonObject();
        root.getAsJsonObject("kadastrru").addProperty("version", version);
        return root.toString();
    }
}
