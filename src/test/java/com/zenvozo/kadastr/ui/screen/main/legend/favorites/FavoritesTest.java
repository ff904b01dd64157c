/*
 * Exercises favourites through the main screen and through Realm directly. The first test searches
 * a parcel, opens it in the panel and stars it, then checks the Realm FavoriteItem, its stored
 * full info and outline, and the matching feature in the GeoPackage layer behind
 * RealmGPKGMapLayer; the star in the favourites list must then mark it deleted. It next writes a
 * bare favourite straight into Realm, opens it from the list and collects any uncaught exception
 * through the default handler. The second test follows FavoritesParser.isFavoriteDeleted and
 * RealmGPKGMapLayer.HasFavorites through missing user data and the deleted flag set and cleared.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.favorites;

import static com.zenvozo.kadastr.ui.screen.search.SearchFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.gpkg.RealmGPKGMapLayer;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.search.SearchFragment;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A parcel starred in the panel is on the favourites screen and the favourites layer; the star there removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void starInThePanelListsTheParcelUnstarRemovesItAndOneWithoutAnOutlineOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN))).setup().visible().get();
        idle(() -> true);
        main.findViewById(R.id.frg_whats_new_remove).performClick();
        main.findViewById(R.id.frg_map_search_view).performClick();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment);
        ((SearchView) search.getView().findViewById(R.id.frg_search_view)).setQuery("77:01:0001001:1", true);
        ExpandableListView results = search.getSearchContentExpandableGroupsListView();
        idle(() -> results.getExpandableListAdapter().getGroupCount() > 0);
        // getPackedPositionForChild(0, 0) addresses the first child of the first group, and
        // getFlatListPosition turns it into the row position that performItemClick needs.
        results.performItemClick(null, results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // the panel shows the parcel
        idle(() -> main.findViewById(R.id.frg_page_cadastre_number) != null
                && ((EditText) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString().contains("77:01:0001001:1"));
        // With no favourite yet HasFavorites is false, so the true seen after the star comes from
        // this star alone.
        assertFalse(RealmGPKGMapLayer.HasFavorites());

        main.findViewById(R.id.frg_page_favorites).performClick();
        idle(() -> true);
        Realm realm = Realm.getDefaultInstance();
        // The favourite is looked up by its cadastreNumber; the fields checked next come from the
        // parcel shown in the panel, its PKK centre and extent in map units with a tolerance of 1.
        FavoriteItem item = realm.where(FavoriteItem.class).equalTo("cadastreNumber", "77:01:0001001:1").findFirst();
        assertNotNull(item);
        assertEquals("parcel", item.getCadastreTypeKey());
        assertEquals("77:1:1001:1", item.getCadastreID());
        assertEquals("г. Москва, ул. Тверская, д. 1", item.getAddress());
        assertEquals(4186300, item.getCenter().getPKK().getX(), 1);
        assertEquals(4186110, item.getExtent().getPKK().getXmin(), 1);
        // the star asks the panel for the full info, which is stored in the favourite
        idle(() -> item.getFullInfoSourceData() != null);
        assertTrue(item.getUpdateTime().getTime() > System.currentTimeMillis());
        assertFalse(FavoritesParser.isFavoriteDeleted(item));
        // Once a favourite that is not deleted exists, HasFavorites turns true.
        assertTrue(RealmGPKGMapLayer.HasFavorites());
        // its outline is stored, and it is a feature of the favourites layer on the map
        idle(() -> item.getGeometry() != null);
        // Opens the GeoPackage file and layer by the names RealmGPKGMapLayer uses, so the check
        // reads the stored features themselves rather than the screen.
        FeatureClass layer = new GPKGWorkspace(new File(RealmGPKGMapLayer.path, RealmGPKGMapLayer.gpkgName)).openDataSet(RealmGPKGMapLayer.gpkgLayerName);
        QueryFilter filter = new QueryFilter();
        filter.setWhereClause(new WhereClause("cadastreNumber = '77:01:0001001:1'"));
        // Polls the query until the feature with this number has been written.
        idle(() -> !layer.search(filter).isEmpty());

        // the favourites screen (map button) lists it; its star removes it
        main.findViewById(R.id.frg_map_favorites).performClick();
        // Waits for a child row, not only an adapter item, because the row's star view is clicked
        // through getChildAt(0).
        idle(() -> main.findViewById(R.id.frg_favorites_list) != null && ((ListView) main.findViewById(R.id.frg_favorites_list)).getChildCount() > 0);
        ListView list = main.findViewById(R.id.frg_favorites_list);
        // Exactly one favourite is listed, the starred parcel.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("77:01:0001001:1", ((CadastreFeature) list.getAdapter().getItem(0)).getCadastreNumber());
        // The star inside the row removes the favourite; a click on the row itself opens it, as
        // done further on.
        list.getChildAt(0).findViewById(R.id.lst_objects_item_favorites).performClick();
        idle(() -> true);
        // The same Realm object still reads as a favourite now marked deleted, and with it gone
        // HasFavorites is false again.
        assertTrue(FavoritesParser.isFavoriteDeleted(item));
        assertFalse(RealmGPKGMapLayer.HasFavorites());

        // a favourite with no stored outline (moved from the old database) opens in the panel, and no thread dies
        main.findViewById(R.id.frg_favorites_back).performClick();
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // Any thread that dies while the bare favourite is opened adds its exception here; a
        // copy-on-write list lets other threads add while the test thread reads it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        // The new favourite has only a number, a type key and empty user data: no outline, centre,
        // extent or stored info.
        realm.executeTransaction(r -> {
            FavoriteItem favorite = r.createObject(FavoriteItem.class);
            favorite.setCadastreNumber("77:01:0001001:2");
            favorite.setCadastreTypeKey("parcel");
            favorite.setFavoritesUserData(r.createObject(FavoritesUserData.class));
        });
        main.findViewById(R.id.frg_map_favorites).performClick();
        idle(() -> main.findViewById(R.id.frg_favorites_list) != null && ((ListView) main.findViewById(R.id.frg_favorites_list)).getChildCount() > 0);
        ListView favourites = main.findViewById(R.id.frg_favorites_list);
        // A click on the row, not its star, opens the favourite in the panel.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        idle(() -> main.findViewById(R.id.frg_page_cadastre_number) != null
                && ((EditText) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString().contains("77:01:0001001:2"));
        // Waiting until the map holds more than one graphic lets the opening finish its work
        // before the died list is checked.
        idle(() -> main.getMapFragment().getMapView().getGraphicsManager().getGraphicsCount() > 1);
        // Comparing with "[]" puts any collected exceptions into the failure message.
        assertEquals("[]", died.toString());
        realm.close();
    }

    @Test
    public void deletedAndRestoredStates() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // This favourite has no user data at all.
            FavoriteItem noUserData = r.createObject(FavoriteItem.class);
            noUserData.setCadastreNumber("77:01:0001001:2");
        });
        FavoriteItem item = realm.where(FavoriteItem.class).findFirst();
        // a favourite without user data (migrated without a type) counts as deleted
        assertTrue(FavoritesParser.isFavoriteDeleted(item));

        realm.executeTransaction(r -> {
            FavoritesUserData userData = r.createObject(FavoritesUserData.class);
            userData.setDeleted(true);
            item.setFavoritesUserData(userData);
        });
        // A deleted flag set to true also counts as deleted, and with this the only favourite
        // HasFavorites is false.
        assertTrue(FavoritesParser.isFavoriteDeleted(item));
        assertFalse(RealmGPKGMapLayer.HasFavorites());

        // Clearing the flag inside a transaction makes the same object a live favourite again, and
        // HasFavorites turns true.
        realm.executeTransaction(r -> item.getFavoritesUserData().setDeleted(false));
        assertFalse(FavoritesParser.isFavoriteDeleted(item));
        assertTrue(RealmGPKGMapLayer.HasFavorites());
        // The instance from getDefaultInstance is closed here, because Realm counts open instances
        // per thread.
        realm.close();
    }
}
