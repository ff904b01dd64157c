/*
 * Seeds Realm with one favourite whose update time is the epoch and launches the splash screen. It
 * then takes the service intent that launch queued and runs UpdateFavoritesIntentService on it on
 * the test thread, and checks the stored item against the server's answer. The Realm opened first
 * is also the one read at the end, so it stays open until the last assertion.
 */
package com.zenvozo.kadastr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelFragment;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import io.realm.Realm;

/** A stale favourite handed to UpdateFavoritesIntentService at start is refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFavoritesTest {

    /**
     * Answers the app's requests for each test; the address asserted below is the one its answer
     * carries for this favourite.
     */
    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void staleFavouriteGetsTheServersAddress() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            FavoriteItem stale = r.createObject(FavoriteItem.class);
            stale.setCadastreNumber("77:01:0001001:1");
            stale.setCadastreID("77:1:1001:1");
            stale.setCadastreTypeKey("parcel");
            stale.setAddress("старый адрес");
            // Date(0) is the oldest time a Date can hold here, which makes this the stale
            // favourite the splash start hands to the service.
            stale.setUpdateTime(new Date(0));
            FavoritesUserData userData = r.createObject(FavoritesUserData.class);
            userData.setCaption("Дача");
            stale.setFavoritesUserData(userData);
        });

        SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        // Robolectric only records a started service, so the queued intent is fetched and
        // onHandleIntent is called directly; its writes are done by the time it returns.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UpdateFavoritesIntentService.class, start).create().get().onHandleIntent(start);

        FavoriteItem item = realm.where(FavoriteItem.class).findFirst();
        assertEquals("г. Москва, ул. Тверская, д. 1", item.getAddress());
        // The refreshed time must be strictly later than now, not merely later than the epoch.
        assertTrue(item.getUpdateTime().getTime() > System.currentTimeMillis());
        assertTrue(item.getFullInfoSourceData() != null);
        // the new user data is the item's, with the caption kept
        assertEquals("Дача", item.getFavoritesUserData().getCaption());
        assertFalse(item.getFavoritesUserData().getDeleted());
        // Robolectric records every broadcast, so one intent with the panel's update action
        // anywhere in the list passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> PanelFragment.UPDATE_FEATURE_ACTION.equals(i.getAction())));
        realm.close();
    }
}
