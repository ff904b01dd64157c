/*
 * Runs three merge cases through the helpers of GoogleDriveSyncTest. First, a backup newer than
 * the local favourite replaces its values and its user data. Second, with no backup the first sync
 * uploads one, a second sync with nothing changed lists files again but uploads nothing, and a
 * later caption edit is uploaded. Third, a merge that meets a local item without an update time
 * adds nothing and leaves the backup untouched. openSettings grants the account and permission
 * beforehand, so turning the switch on goes straight to a sync, and sync waits on the app's sync
 * executor.
 */
package com.zenvozo.kadastr.core.server.tasks;

import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.DAY;
import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.NOW;
import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.favorite;
import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.find;
import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.tapDriveSwitch;
import static com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;

import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.kru.info.KRUFeatureInfo;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.models.favorite.FavoriteExtent;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritePoint;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.screen.main.legend.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;
import stubserver.DriveService;

/** The Google Drive merge: what it takes from the backup and when it uploads, a caption edit too. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveMergeTest {

    /**
     * Serves the Drive API through DriveService and records each request line; the upload and
     * listing counts below read that record.
     */
    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void aNewerBackupBringsItsValuesAndItsUserData() throws Exception {
        DriveService drive = stand.server.service(DriveService.class);
        // The backup copy is dated NOW + 2 days and the local one NOW + 1 day, so the backup is
        // newer. Each side is built by place with its own coordinates and texts, so every merged
        // field shows which side it came from.
        drive.put(Activity.cloudRealmName, GoogleDriveSyncTest.backup(r -> place(r, "cloud", NOW + 2 * DAY, "renamed", true)));
        Realm.getDefaultInstance().executeTransaction(r -> place(r, "local", NOW + DAY, "mine", false));

        sync(openSettings());

        FavoriteItem item = find(Realm.getDefaultInstance(), "77:01:2");
        assertEquals("cloud", item.getAddress());
        // With place "cloud" the value is at = 2, so xmin 2.0 and center X 2.0 come from the
        // backup; the local copy would have given 1.0.
        assertEquals(2.0, item.getExtent().getPKK().getXmin(), 0);
        assertEquals(2.0, item.getCenterPoint().getPKK().getX(), 0);
        assertEquals("cloud", item.getFullInfoSourceData().getKru().getType());
        assertEquals(NOW + 2 * DAY, item.getUpdateTime().getTime());
        assertEquals("renamed", item.getCaption());
        // Deleted is true only in the backup, so the item's user data came from the backup along
        // with its other values.
        assertTrue(item.getFavoritesUserData().getDeleted());
    }

    @Test
    public void withoutABackupOneIsCreatedAndAnEqualOneIsLeftAlone() throws Exception {
        DriveService drive = stand.server.service(DriveService.class);
        // The local favourite is a day old, and Drive holds no file yet.
        Realm.getDefaultInstance().executeTransaction(r -> favorite(r, "77:01:2", NOW - DAY, "mine"));
        SettingsActivity settings = openSettings();
        sync(settings);
        assertEquals("mine", find(GoogleDriveSyncTest.open(drive.content(Activity.cloudRealmName)), "77:01:2").getCaption());
        // One upload request for the first sync, the backup it had to create.
        assertEquals(1, stand.server.requests().stream().filter(r -> r.startsWith("POST /upload/drive/v3/files?")).count());

        // off and on again: the backup now equals the favourites
        tapDriveSwitch(settings);
        // The tap just before turned the switch off; the tap inside sync turns it on again and
        // starts a second sync.
        sync(settings);
        // Both syncs listed files on Drive, yet the upload count is still one, because the second
        // found the backup equal to the favourites.
        assertEquals(2, stand.server.requests().stream().filter(r -> r.startsWith("GET /drive/v3/files?")).count());
        assertEquals(1, stand.server.requests().stream().filter(r -> r.startsWith("POST /upload/")).count());

        // a caption edited in the panel is backed up
        byte[] backedUp = drive.content(Activity.cloudRealmName);
        // The edit is made through FavoritesParser with the settings screen as context, as an edit
        // from the panel would be.
        FavoritesParser.setCaption(find(Realm.getDefaultInstance(), "77:01:2"), "Дача", settings);
        waitFor(() -> drive.content(Activity.cloudRealmName) != backedUp);
        assertEquals("Дача", find(GoogleDriveSyncTest.open(drive.content(Activity.cloudRealmName)), "77:01:2").getCaption());
    }

    @Test
    public void aMergeThatFailsKeepsNothingAndUploadsNothing() throws Exception {
        DriveService drive = stand.server.service(DriveService.class);
        byte[] backup = GoogleDriveSyncTest.backup(r -> {
            favorite(r, "77:01:1", NOW, "new");
            favorite(r, "77:01:2", NOW, "known");
        });
        drive.put(Activity.cloudRealmName, backup);
        // a favourite here that lacks an update time
        Realm.getDefaultInstance().executeTransaction(r -> favorite(r, "77:01:2", NOW, "mine").setUpdateTime(null));

        sync(openSettings());

        assertNull(find(Realm.getDefaultInstance(), "77:01:1"));
        // Same reference as the array that was put, so no upload replaced it.
        assertSame(backup, drive.content(Activity.cloudRealmName));
    }

    /** Favourite 77:01:2 as one device holds it: its address, extent, center and full info all from that place. */
    private static void place(Realm realm, String place, long time, String caption, boolean deleted) {
        // The cloud side gets at = 2 and the local side 1. For the cloud that means extent
        // (2,2)-(3,3), center (2,2), and both the address and the full info's type "cloud".
        FavoriteItem item = favorite(realm, "77:01:2", time, caption);
        item.setAddress(place);
        double at = place.equals("cloud") ? 2 : 1;
        FavoriteExtent extent = realm.createObject(FavoriteExtent.class);
        extent.setXmin(at);
        extent.setYmin(at);
        extent.setXmax(at + 1);
        extent.setYmax(at + 1);
        item.setExtent(extent);
        FavoritePoint center = realm.createObject(FavoritePoint.class);
        center.setX(at);
        center.setY(at);
        item.setCenter(center);
        FeatureFullInfo info = new FeatureFullInfo();
        info.setKru(new KRUFeatureInfo());
        info.getKru().setType(place);
        try {
            // setFullInfoSourceData declares IOException, which a Realm.Transaction body cannot
            // throw, so it is wrapped.
            item.setFullInfoSourceData(info);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        item.getFavoritesUserData().setDeleted(deleted);
        // The user data is dated like the item, so the backup's user data is the newer one too
        // whenever its item is.
        item.getFavoritesUserData().setUpdateTime(new Date(time));
    }

    /** The settings screen on a device with one Google account, the app allowed to see it. */
    private static SettingsActivity openSettings() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The account and GET_ACCOUNTS are granted before the screen starts, unlike
        // GoogleDriveSyncTest, where the switch first asks for the permission.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ivan@gmail.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        return Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
    }

    /** Turns the switch on and waits for the sync to end. */
    private static void sync(SettingsActivity settings) throws InterruptedException {
        tapDriveSwitch(settings);
        // A marker task is queued on the sync executor after the tap; the wait ends once it has
        // run, which relies on the executor running tasks in the order they were queued.
        AtomicBoolean done = new AtomicBoolean();
        ((Application) settings.getApplication()).getSyncExecutor().execute(() -> done.set(true));
        // waitFor keeps idling the main looper while it waits, instead of blocking it, so work the
        // sync posts back to the main thread can still run.
        waitFor(done::get);
    }
}
