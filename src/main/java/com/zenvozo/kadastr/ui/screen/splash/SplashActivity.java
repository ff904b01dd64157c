/*
 * Opens the default Realm, logs an application start event and builds the intent this screen will
 * later start; on first run it copies favorites from the old SQLite database into Realm, each
 * entry in its own async transaction. onStart opens a Branch session, and its callback adds any
 * link parameters to that intent before starting the settings sync task. When that task finishes,
 * it enables the default map layers on first run, queues updates for due favorites and then starts
 * the intent. The realm, syncTask and handler fields carry state between these steps, and
 * onDestroy releases them.
 */
package com.zenvozo.kadastr.ui.screen.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.core.UpdateFavoritesIntentService;
import com.zenvozo.kadastr.core.dbmigration.Database;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.manager.LayersVisibilityManager;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.main.MapService;
import com.zenvozo.kadastr.core.server.tasks.SynchronizeSettingsTask;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.MessagingHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

@Layout(layoutName = "act_splash")
public class SplashActivity extends Activity {

    /**
     * String.valueOf on a Class gives its toString, the word "class" and the full class name, so
     * the key is that text followed by the suffix.
     */
    public static final String KEY_INTENT_DEEP_IDENTIFY_LINK = String.valueOf(SplashActivity.class) + ".key_intent_deep_identify_link";
    private Handler handler;
    private Realm realm;
    private Intent intent;
    /**
     * Holds the running settings sync so that a repeated getSettings call or onDestroy can cancel
     * it.
     */
    private AsyncTask syncTask = null;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();

        firebaseAnalytics.logEvent("application_start", bundle);

        // The intent started once sync ends; the Branch callback may add link data to it first.
        intent = MessagingHandler.Companion.createActivityIntent(getIntent(), this);

        try {
            // Any exception raised by the check or the migration is caught and dropped, so the
            // screen continues to the Branch and sync steps either way.
            boolean isFirstRun = ((com.zenvozo.kadastr.core.Application) ADE.getContext().getApplicationContext()).isFirstRun();
            if (isFirstRun) {
                migrateFromSQLite();
                Database.Close();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each stored string becomes one async Realm transaction, so three stored favorites queue
     * three transactions that run independently of each other.
     */
    private void migrateFromSQLite() {
        List<String> favorites = Database.getFavorites();
        for (int j = 0; j < favorites.size(); j++) {
            String json = favorites.get(j);
            addToFavorites(json);
        }
    }

    private void addToFavorites(final String json) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The parser is called without the transaction's realm argument, which shadows the
                // activity's field inside this method.
                FavoritesParser.createFavoriteFromString(json);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // On error, the intent is started without link data, but sync still runs, so a
                // failed Branch session does not block the next screen.
                if (error == null) {
                    ActionManager actionManager = new ActionManager(referringParams.toString());
                    intent.putExtra(KEY_INTENT_DEEP_IDENTIFY_LINK, actionManager);
                }
                getSettings();
            }
        }, getIntent().getData(), this);
    }

    private void getSettings() {
        // An AsyncTask cancelled before it finishes gets onCancelled instead of onPostExecute, so
        // only the latest task goes on to start the activity.
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        syncTask = new SynchronizeSettingsTask() {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Layer defaults and favorite updates are applied before startActivity, so the
                // next screen starts after both.
                setDefaultMapServices();
                updateFavorites();
                startActivity(intent);
            }
        }.execute();

    }

    public void setDefaultMapServices() {
        boolean isFirstRun = ((com.zenvozo.kadastr.core.Application) getApplicationContext()).isFirstRun();
        if (isFirstRun) {
            List<MapService> services = SettingsManager.getWorkingMain().getKadastrru().getDefaultVisibleMapServices();
            for (MapService service : services) {
                LayersVisibilityManager.put(service.getId(), true);
            }
        }
    }

    private void updateFavorites() {
        Intent updateFavoritesIntentService = new Intent(getApplicationContext(), UpdateFavoritesIntentService.class);
        // Assigns a fresh default instance to the realm field, and onDestroy closes the instance
        // held there.
        RealmResults<FavoriteItem> favorites = (realm = Realm.getDefaultInstance()).where(FavoriteItem.class).findAll();
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteItem favoritesEntity = favorites.get(i);
            CadastreFeature feature = FavoritesParser.createFeatureFromFavoriteCadastreNumber(favoritesEntity.getCadastreNumber());
            DateTime dateTime = new DateTime(favoritesEntity.getUpdateTime());
            // Only favorites whose update time is in the past are refreshed. The single intent is
            // reused with its extra replaced, and startService is called once per due item, so 2
            // due items out of 5 mean 2 start requests.
            if (dateTime.isBeforeNow()) {
                updateFavoritesIntentService.putExtra(UpdateFavoritesIntentService.FEATURE_INTENT_KEY, feature);
                startService(updateFavoritesIntentService);
            }
        }
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Main-looper handler whose pending messages onDestroy clears.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        realm.close();
        if(syncTask != null) {
            // Cancelling here keeps onPostExecute from starting the next activity after this one
            // is destroyed.
            syncTask.cancel(true);
        }
        super.onDestroy();
    }
}
