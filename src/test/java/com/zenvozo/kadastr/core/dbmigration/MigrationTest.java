/*
 * Writes two rows into the old SQLite file under the name the app reads, launches the splash
 * screen, and waits until both rows exist in Realm. It then checks field by field what each JSON
 * row became. Last, it drives the main screen to show that the row without a type can still be
 * searched and opened. The intent returned by the splash launch is reused to build MainActivity,
 * so the main screen starts with what the splash would have passed it.
 */
package com.zenvozo.kadastr.core.dbmigration;

import static com.zenvozo.kadastr.ui.screen.search.SearchFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.search.SearchFragment;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/** On the first run the old SQLite favourites move into Realm, one each, a row without a type too. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Supplies the server the app talks to during launch and search.
     */
    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void oldFavouritesMoveIntoRealmOnTheFirstRun() throws Exception {
        // The old database has to exist before the splash launch, which is when the move into
        // Realm happens.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("KadastrRU.db", Context.MODE_PRIVATE, null);
        FavoritesTable.create(old);
        // This row has TYPE 1, NAME and full extent bounds. The asserts expect TYPE 1 to become
        // the key "parcel", NAME to become the caption, X the center and XMAX the extent's max.
        old.execSQL("INSERT INTO Favorites VALUES (?, ?)", new Object[]{"77:01:0001001:3", "{\"ID\":\"77:1:1001:3\",\"cn\":\"77:01:0001001:3\",\"NAME\":\"Дача\",\"TYPE\":1,"
                + "\"X\":4187100.0,\"Y\":7507450.0,\"XMIN\":4186910.0,\"YMIN\":7507210.0,\"XMAX\":4187290.0,\"YMAX\":7507690.0}"});
        // This row has no TYPE, no bounds and TITLE in place of NAME, so its type key, caption and
        // extent are all expected to be null.
        old.execSQL("INSERT INTO Favorites VALUES (?, ?)", new Object[]{"77:01:0001001:4", "{\"ID\":\"77:1:1001:4\",\"cn\":\"77:01:0001001:4\",\"TITLE\":\"Склад\",\"X\":4187500.0,\"Y\":7507450.0}"});
        // Closed so that the app opens the file through its own connection.
        old.close();

        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        Realm realm = Realm.getDefaultInstance();
        // The move can finish after launch returns, so the count of both favourites is the
        // condition to wait on.
        idle(() -> realm.where(FavoriteItem.class).findAll().size() == 2);

        FavoriteItem typed = realm.where(FavoriteItem.class).equalTo("cadastreNumber", "77:01:0001001:3").findFirst();
        assertEquals("77:1:1001:3", typed.getCadastreID());
        assertEquals("Дача", typed.getCaption());
        assertEquals("parcel", typed.getCadastreTypeKey());
        // The 0.1 delta compares doubles: X 4187100.0 from the JSON must arrive unchanged as the
        // center's X.
        assertEquals(4187100, typed.getCenter().getPKK().getX(), 0.1);
        assertEquals(4187290, typed.getExtent().getPKK().getXmax(), 0.1);
        FavoriteItem untyped = realm.where(FavoriteItem.class).equalTo("cadastreNumber", "77:01:0001001:4").findFirst();
        assertEquals(4187500, untyped.getCenter().getPKK().getX(), 0.1);
        assertNull(untyped.getCadastreTypeKey());
        // its TITLE has no user data to go to
        assertNull(untyped.getCaption());
        assertNull(untyped.getExtent());

        // the one without a type (no user data) shows in search and opens in the panel
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(() -> true);
        main.findViewById(R.id.frg_whats_new_remove).performClick();
        main.findViewById(R.id.frg_map_search_view).performClick();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment);
        ((SearchView) search.getView().findViewById(R.id.frg_search_view)).setQuery("77:01:0001001:4", true);
        ExpandableListView results = search.getSearchContentExpandableGroupsListView();
        // More than one child view means the first group's header plus at least one result row are
        // laid out.
        idle(() -> results.getExpandableListAdapter().getGroupCount() > 0 && results.getChildCount() > 1);
        // The packed position (group 0, child 0) is the first result; getFlatListPosition turns it
        // into the list index that performItemClick expects.
        results.performItemClick(null, results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The cadastre number field exists only once the page has opened, so the wait checks both
        // that the view is there and that it shows the number.
        idle(() -> main.findViewById(R.id.frg_page_cadastre_number) != null
                && ((EditText) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString().contains("77:01:0001001:4"));
        realm.close();
    }
}
