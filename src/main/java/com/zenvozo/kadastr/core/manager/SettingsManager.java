/*
 * Keeps the cached settings documents (main, dictionary, identify and alerts) current by comparing
 * three version lists: the one saved locally, the one bundled in raw resources and the one on the
 * server. Loading the class fills the local and bundled lists once. synchronizeVersion seeds the
 * cache from resources if nothing is saved, copies each bundled document that is newer than the
 * saved one, and then asks the server. Documents that are newer on the server or missing locally
 * are downloaded by serialiseJson, checked against the expected version and stored. The server's
 * list is then saved as the new local list. Analytics events record which path was taken.
 */
package com.zenvozo.kadastr.core.manager;

import android.os.Bundle;
import android.util.Pair;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.models.SettingsVersion;
import com.zenvozo.kadastr.core.models.Version;
import com.zenvozo.kadastr.core.models.alert.Alert;
import com.zenvozo.kadastr.core.models.alert.AlertRoot;
import com.zenvozo.kadastr.core.models.dictionary.DictionaryRoot;
import com.zenvozo.kadastr.core.models.identify.info.IdentifyRoot;
import com.zenvozo.kadastr.core.models.main.MainRoot;
import com.zenvozo.kadastr.core.models.whatsnew.Usages;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class SettingsManager {

    private static RemoteManager remoteManager = new RemoteManager();

    private static ResourceManager resourceManager = new ResourceManager();

    /**
     * Saved version list; null until a first copy of the documents from resources has been stored.
     */
    private static SettingsVersion localVersions;

    /**
     * Filled by checkRemoteUpdate and changed in place by keepLocalVersion before serialiseJson
     * saves it.
     */
    private static SettingsVersion remoteVersions;

    private static SettingsVersion resourceVersions;

    private static FirebaseAnalytics firebaseAnalytics;

    static {
        // Both lists are read once, when the class is first used; after that only the reload in
        // synchronizeVersion refreshes the local list.
        localVersions = LocalManager.loadSettingsVersion();
        resourceVersions = ResourceManager.loadSettingsVersion();
    }

    private SettingsManager() {
    }

    public static void synchronizeVersion() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ADE.getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        try {
            // With nothing saved, the app copies its bundled documents into the cache first and
            // reloads the list, so the checks below have a local list to compare against.
            if (localVersions == null) {
                ((Application) ADE.getContext().getApplicationContext()).copyAllResources();
                localVersions = LocalManager.loadSettingsVersion();
            }
            // Resources are checked before the server. Any exception, such as a null list when a
            // resource or the server could not be read, skips the remaining steps and is swallowed
            // below.
            checkResourcesUpdate();
            checkRemoteUpdate();
        }
        catch (Exception e) {
            // ignored
        }
    }

    private static void checkResourcesUpdate() throws IOException {
        int resourcesUpdated = 0;

        // Names match case-sensitively. Example: saved main at 3 and bundled main at 5 raise the
        // saved entry to 5 and replace the cached main with the bundled JSON. A matching name
        // outside the three cases only has its number raised.
        for (int i = 0; i < localVersions.getVersions().size(); i ++) {
            for (int l = 0; l < resourceVersions.getVersions().size(); l ++) {
                if (localVersions.getVersions().get(i).getName().equals(resourceVersions.getVersions().get(l).getName())
                    && resourceVersions.getVersions().get(l).getVersion() > localVersions.getVersions().get(i).getVersion()) {
                    resourcesUpdated ++;
                    localVersions.getVersions().get(i).setVersion(resourceVersions.getVersions().get(l).getVersion());
                    switch (localVersions.getVersions().get(i).getName()) {
                        case "main":
                            LocalManager.storeMain(((Application) ADE.getContext().getApplicationContext()).getRawString(R.raw.kadastrru_main));
                            break;
                        case "dictionary":
                            LocalManager.storeDictionary(((Application) ADE.getContext().getApplicationContext()).getRawString(R.raw.kadastrru_dictionary));
                            break;
                        case "identify":
                            LocalManager.storeIdentify(((Application) ADE.getContext().getApplicationContext()).getRawString(R.raw.kadastrru_identify));
                            break;
                    }
                }
            }
        }

        // The list is written only when at least one entry changed.
        if (resourcesUpdated > 0) {
            LocalManager.store(localVersions);
        }
    }

    private static void checkRemoteUpdate() throws IOException {
        ArrayList<Pair<String, Integer>> jsonsToUpdate = new ArrayList<>();
        remoteVersions = remoteManager.loadSettingsVersion();
        // A null server list throws here, and synchronizeVersion catches it with nothing
        // downloaded.
        for (int i = 0; i < remoteVersions.getVersions().size(); i++) {
            Version remoteVersion = remoteVersions.getVersions().get(i);
            Version localVersion = null;

            String versionName = remoteVersion.getName();

            for (int j = 0; j < localVersions.getVersions().size(); j++) {
                Version version = localVersions.getVersions().get(j);
                // The local match is exact; a name with no local entry counts as needing a
                // download.
                if (version.getName().equals(versionName)) {
                    localVersion = version;
                    break;
                }
            }

            // Example: server identify 7 against saved identify 6 gives ("identify", 7), while
            // equal or lower numbers are skipped. The name is lower-cased to fit the cases in
            // serialiseJson.
            if (localVersion == null || remoteVersion.getVersion() > localVersion.getVersion()) {
                jsonsToUpdate.add(new Pair<>(versionName.toLowerCase(), remoteVersion.getVersion()));
            }
        }

        // The event name records whether this run used the server or the saved copy.
        if (!jsonsToUpdate.isEmpty()) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("json_setup_used_server_json", bundle);
            serialiseJson(jsonsToUpdate);
        }
        else {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("json_setup_used_local_json", bundle);
        }
    }

    /**
     * Each working getter parses the stored JSON on every call and returns null if it was never
     * stored.
     */
    public static MainRoot getWorkingMain() {
        return LocalManager.loadRootMain();
    }

    public static DictionaryRoot getWorkingDictionary() {
        return LocalManager.loadRootDictionary();
    }

    public static IdentifyRoot getWorkingIdentify() {
        return LocalManager.loadRootIdentify();
    }

    /**
     * Sets the entry of a document that was not taken back to its local version (0 when there is
     * none) in the remote list to be saved, so the next check asks for it again.
     */
    private static void keepLocalVersion(String name) {
        // The name from the update list is lower-case, so the remote entry is found ignoring case,
        // while the local entry must match the remote name exactly; if several match, the last one
        // wins. Example: remote main 5 failing with saved main 3 leaves 3 in the list that is
        // saved, so the next check again sees 5 greater than 3.
        for (Version remote : remoteVersions.getVersions()) {
            if (remote.getName().equalsIgnoreCase(name)) {
                remote.setVersion(0);
                for (Version local : localVersions.getVersions()) {
                    if (local.getName().equals(remote.getName()))
                        remote.setVersion(local.getVersion());
                }
            }
        }
    }

    public static void serialiseJson(ArrayList<Pair<String, Integer>> jsonsToUpdate) {
        boolean updated = false;

        for (Pair<String, Integer> entry : jsonsToUpdate) {

            // Names not among the cases below are passed over, and their server version still
            // reaches the saved list at the end.
            switch (entry.first) {
                case "main":
                    MainRoot mainRoot = remoteManager.loadRootMain();
                    // The document is stored only if its own version equals the one the server
                    // list announced, so a mismatched download is not cached.
                    if (mainRoot != null && mainRoot.getKadastrru() != null && mainRoot.getKadastrru().getVersion() == entry.second.intValue()) {
                        LocalManager.store(mainRoot);
                        updated = true;
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "main");
                        keepLocalVersion(entry.first);
                        firebaseAnalytics.logEvent("jsons_cant_update_from_srv_main", bundle);
                    }
                    break;
                case "dictionary":
                    Map<String, Object> dictionaryRoot = remoteManager.loadRootDictionary();
                    Double dictionaryVersion = null;
                    if (dictionaryRoot != null) {
                        // Gson reads the untyped dictionary with numbers as Double, so the version
                        // is parsed from its text and compared as an int: 12.0 becomes 12 and
                        // matches an expected 12.
                        Map<String, Object> kadastrru = (Map<String, Object>) dictionaryRoot.get("kadastrru");
                        if (kadastrru != null) {
                            dictionaryVersion = Double.parseDouble(String.valueOf(kadastrru.get("version")));
                        }
                    }

                    if (dictionaryVersion != null && dictionaryVersion.intValue() == entry.second.intValue()) {
                        LocalManager.store(dictionaryRoot);
                        updated = true;
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "dictionary");
                        keepLocalVersion(entry.first);
                        firebaseAnalytics.logEvent("jsons_cant_update_from_srv_dict", bundle);
                    }
                    break;
                case "identify":
                    IdentifyRoot identifyRoot = remoteManager.loadRootIdentify();
                    // Versions are compared as objects with equals, after a null check, so a
                    // missing version fails the check.
                    if (identifyRoot != null && identifyRoot.getKadastrru() != null && identifyRoot.getKadastrru().getVersion() != null && identifyRoot.getKadastrru().getVersion().equals(entry.second)) {
                        LocalManager.store(identifyRoot);
                        updated = true;
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "identify");
                        keepLocalVersion(entry.first);
                        firebaseAnalytics.logEvent("jsons_cant_update_from_srv_id", bundle);
                    }
                    break;
                case "alert":
                    AlertRoot alertRoot = remoteManager.loadRootAlert();
                    if (alertRoot != null && alertRoot.getVersion() != null && alertRoot.getVersion().equals(entry.second)) {
                        // Only alerts not yet shown and whose version range includes this app are
                        // downloaded.
                        ArrayList<Alert> alerts = WhatsNewManager.getAlertsToLoad(alertRoot.getAlerts());
                        for (Alert alert : alerts) {
                            WhatsNew whatsNew = remoteManager.loadAlert(alert);
                            // A failed download is left for the next check.
                            if (whatsNew == null) {
                                keepLocalVersion(entry.first);
                                continue;
                            }
                            // The download carries only the content; the id and version range are
                            // copied from the alert so WhatsNewManager can filter on them later.
                            whatsNew.setId(alert.getId());
                            whatsNew.setStartVersion(alert.getStartVersion());
                            whatsNew.setEndVersion(alert.getEndVersion());

                            Usages usages = new Usages();
                            ArrayList<WhatsNew> list = new ArrayList<>();
                            list.add(whatsNew);
                            usages.setWhatsNew(list);

                            // Each alert is wrapped as a one-item Usages, the shape
                            // WhatsNewManager.getAll parses, and stored under the alert prefix
                            // plus its URL.
                            String jsonString = new GsonBuilder().create().toJson(usages);
                            WhatsNewManager.storeWhatsNew(WhatsNewManager.ALERT_KEY_PREFIX + alert.getUrl(), jsonString);
                        }
                        // Set once the alert list itself matched, even if some single alerts
                        // failed to download.
                        updated = true;
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "alert");
                        keepLocalVersion(entry.first);
                        firebaseAnalytics.logEvent("jsons_cant_update_from_srv_id", bundle);
                    }
                    break;
            }
        }

        // The remote list is saved after the loop, with a document that was not taken kept at
        // its local version.
        if (remoteVersions != null) {
            LocalManager.store(remoteVersions);
        }

        // One event is logged when at least one document was stored.
        if (updated) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            firebaseAnalytics.logEvent("jsons_updated_from_server", bundle);
        }
    }

}
