/*
 * Walks from the main screen through the menu, settings, the Drive switch, the permission request
 * and the account picker to a merge and upload. The result is checked in both the local Realm and
 * the uploaded file, and a declined consent result is shown to send no further request. The static
 * helpers are shared with GoogleDriveMergeTest: favorite builds an item with its user data, backup
 * and open turn a Realm into bytes and back, tapDriveSwitch finds the switch row by its title, and
 * waitFor and drainSync line the test up with the background sync.
 */
package com.zenvozo.kadastr.core.server.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.screen.main.legend.settings.SettingsActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import stubserver.DriveService;

/** The settings screen's switch backs the favourites up to Google Drive, merged with the backup there. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveSyncTest {

    /**
     * NOW is read once, when the class loads, so every favourite and assertion in a run uses the
     * same instant; DAY is 24 × 60 × 60 × 1000 ms.
     */
    static final long DAY = 86400000L, NOW = System.currentTimeMillis();

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void switchOnMergesTheBackupAndUploadsIt() throws Exception {
        // launch returns the intent the splash would start next, so MainActivity starts as it
        // would after the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN))).setup().visible().get();
        DriveService drive = stand.server.service(DriveService.class);
        byte[] backup = backup(r -> {
            // 77:01:1 exists only in the backup. The backup's 77:01:2 is dated NOW + DAY, a day
            // older than the local copy at NOW + 2 × DAY.
            favorite(r, "77:01:1", NOW + DAY, "from the backup");
            favorite(r, "77:01:2", NOW + DAY, "older");
        });
        drive.put(Activity.cloudRealmName, backup);
        Realm.getDefaultInstance().executeTransaction(r -> favorite(r, "77:01:2", NOW + 2 * DAY, "mine"));
        shadowOf(AccountManager.get(main)).addAccount(new Account("ivan@gmail.com", "com.google"));
        // Two Google accounts, so the picker result must name which one to use.
        shadowOf(AccountManager.get(main)).addAccount(new Account("olga@gmail.com", "com.google"));

        main.findViewById(R.id.frg_map_menu_hamburger).performClick();
        main.findViewById(R.id.frg_legend_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        tapDriveSwitch(settings);
        // the user lets the app see the accounts and picks one of the two
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The picker's answer names the chosen account under AccountManager.KEY_ACCOUNT_NAME.
        shadowOf(settings).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "olga@gmail.com"));
        // Drive stores a new array on upload, so a different reference from the backup that was
        // put means the merged file has been uploaded.
        waitFor(() -> drive.content(Activity.cloudRealmName) != backup);

        Realm local = Realm.getDefaultInstance();
        assertEquals("from the backup", find(local, "77:01:1").getCaption());
        // The newer local 77:01:2 keeps its time and caption, and the 77:01:1 that only the backup
        // had is added.
        assertEquals(NOW + 2 * DAY, find(local, "77:01:2").getUpdateTime().getTime());
        assertEquals("mine", find(local, "77:01:2").getCaption());
        Realm uploaded = open(drive.content(Activity.cloudRealmName));
        assertEquals("from the backup", find(uploaded, "77:01:1").getCaption());
        assertEquals("mine", find(uploaded, "77:01:2").getCaption());

        // a consent screen that the user declines starts no new sync
        drainSync(settings);
        int requests = stand.server.requests().size();
        // The consent screen's request code answered with RESULT_CANCELED and no data.
        shadowOf(settings).callOnActivityResult(Activity.REQUEST_GOOGLE_PLAY_SERVICES, android.app.Activity.RESULT_CANCELED, null);
        drainSync(settings);
        assertEquals(requests, stand.server.requests().size());
    }

    /** Waits until the syncs queued so far have run. */
    static void drainSync(SettingsActivity settings) throws InterruptedException {
        // The countdown task runs only after everything queued on the executor before it, and
        // await blocks this thread until then.
        CountDownLatch done = new CountDownLatch(1);
        ((Application) settings.getApplication()).getSyncExecutor().execute(done::countDown);
        done.await();
    }

    /**
     * Realm's createObject needs an open write transaction, so this is called from inside one. The
     * item and its user data share one time, the type key is always "parcel" and deleted is false.
     */
    static FavoriteItem favorite(Realm realm, String number, long time, String caption) {
        FavoriteItem item = realm.createObject(FavoriteItem.class);
        item.setCadastreNumber(number);
        item.setCadastreTypeKey("parcel");
        item.setUpdateTime(new Date(time));
        FavoritesUserData data = realm.createObject(FavoritesUserData.class);
        data.setCaption(caption);
        data.setDeleted(false);
        data.setUpdateTime(new Date(time));
        item.setFavoritesUserData(data);
        return item;
    }

    static FavoriteItem find(Realm realm, String number) {
        // Returns null when no favourite has that number, which GoogleDriveMergeTest asserts.
        return FavoriteService.Companion.GetFavoriteItemByCadastreNumber(realm, number);
    }

    /** The Realm file of another device that holds these favourites. */
    static byte[] backup(Realm.Transaction favorites) throws IOException {
        // A name of its own keeps this file apart from the app's default Realm. The instance is
        // closed before the bytes are read, and the file is deleted afterwards so the next backup
        // call starts empty.
        RealmConfiguration config = new RealmConfiguration.Builder().name("other-device.realm").build();
        Realm realm = Realm.getInstance(config);
        realm.executeTransaction(favorites);
        realm.close();
        byte[] bytes = Files.readAllBytes(Paths.get(config.getPath()));
        Realm.deleteRealm(config);
        return bytes;
    }

    /** The favourites of a Realm file. */
    static Realm open(byte[] file) throws IOException {
        // Any earlier file with this name is deleted before the bytes are written, so each call
        // opens exactly the bytes it was given.
        RealmConfiguration config = new RealmConfiguration.Builder().name("uploaded.realm").build();
        Realm.deleteRealm(config);
        Files.write(Paths.get(config.getPath()), file);
        return Realm.getInstance(config);
    }

    /** Taps the settings list's row of the Google Drive switch. */
    static void tapDriveSwitch(SettingsActivity settings) {
        // Idled first so that the preference list has laid out its rows.
        idle();
        ViewGroup list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.act_settings_container)).getListView();
        // Only rows currently laid out as children of the list are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), settings.getString(R.string.settings_google_drive))) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no Google Drive switch");
    }

    /**
     * Depth-first: true when the view, or any view below it, is a TextView whose text is exactly
     * the given string. contentEquals compares any CharSequence, styled text included.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so a plain View that is not a ViewGroup
        // runs the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every task now due on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the sync runs and the server answers. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds with a 25 ms sleep each, about 10 s plus idle time, before timing out.
        // The condition is checked right after each idle, so work that is already done returns
        // without sleeping.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
