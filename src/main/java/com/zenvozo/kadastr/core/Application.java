package com.zenvozo.kadastr.core;

import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.manager.LocalManager;
import com.zenvozo.kadastr.core.models.main.MapService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The app: starts the framework, Realm and Branch; knows the first run, the bundled settings
 * documents and the thematic map chosen by the user.
 */
public class Application extends android.app.Application {

    private boolean firstRun;

    /**
     * One Google Drive sync at a time.
     */
    private final Executor syncExecutor = Executors.newSingleThreadExecutor();

    private MapService currentMapService;

    @Override
    public void onCreate() {
        super.onCreate();
        // First: static initialisers read ADE.getContext()
        ADE.init(this);
        SDK.init(this);

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default.realm").schemaVersion(1).build());
        // The favourites layer's GeoPackage, filled from Realm by the main screen
        RealmGPKGMapLayer.createTempWorkspace();

        Branch.getAutoInstance(this);

        // Read once, so it stays true for the whole first run
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        firstRun = preferences.getBoolean("first_run", true);
        preferences.edit().putBoolean("first_run", false).apply();
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Stores the bundled version list and the three bundled documents.
     */
    public void copyAllResources() throws IOException {
        LocalManager.store(getRawString(R.raw.kadastrru));
        LocalManager.storeMain(getRawString(R.raw.kadastrru_main));
        LocalManager.storeDictionary(getRawString(R.raw.kadastrru_dictionary));
        LocalManager.storeIdentify(getRawString(R.raw.kadastrru_identify));
    }

    /**
     * A raw resource as UTF-8 text.
     */
    public String getRawString(int rawResId) throws IOException {
        InputStream is = getResources().openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    public Executor getSyncExecutor() {
        return syncExecutor;
    }

    /**
     * The thematic map service chosen on the layers screen, or null.
     */
    public MapService getCurrentMapService() {
        return currentMapService;
    }

    public void setCurrentMapService(MapService currentMapService) {
        this.currentMapService = currentMapService;
    }
}
