/*
 * Robolectric tests of search. One long scenario types queries into the main screen's search box
 * and checks the grouped results in the expandable list: paging through "show more", opening a
 * result in the panel, and the empty and error messages. The other test checks validate, which
 * decides whether a query is tried for a given cadastre type. Results arrive asynchronously, so
 * every setQuery is followed by idle, which runs the main looper and polls until the adapter or
 * the message reaches the expected state. The second half of the scenario runs in the same
 * activity, after the parcel search.
 */
package com.zenvozo.kadastr.ui.screen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenvozo.kadastr.core.main.service.KRUSearchServiceKt.validate;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenvozo.kadastr.R;
import com.google.gson.Gson;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.main.entity.SearchMoreButtonModel;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Search from the main screen's search box, "show more", a result opened in the panel. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void numberPrefixFindsParcelsPagesAndOpensOneInThePanel() throws Exception {
        // The main screen is opened through the launcher's intent, so the launcher's start-up work
        // has already run when the activity is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN))).setup().visible().get();
        // A condition that is always true makes idle drain the main looper exactly once.
        idle(() -> true);
        main.findViewById(R.id.frg_whats_new_remove).performClick();
        main.findViewById(R.id.frg_map_search_view).performClick();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment);
        ((SearchView) search.getView().findViewById(R.id.frg_search_view)).setQuery("77:01:0001001:", true);
        ExpandableListView results = search.getSearchContentExpandableGroupsListView();
        SearchExpandableAdapter adapter = (SearchExpandableAdapter) results.getExpandableListAdapter();
        // The search box and the adapter are read once, and the wait then lasts until the first
        // group appears.
        idle(() -> adapter.getGroupCount() > 0);

        // each type with an id is asked for the prefix with "*"; 12 parcels match: a full page and "show more"
        assertTrue(stand.server.requests().toString(), requests().anyMatch(r -> r.startsWith("GET /api/features/1?") && r.contains("text=77:01:0001001:*") && r.contains("limit=10") && r.contains("skip=0")));
        int parcels = group(adapter, "parcel");
        // With limit=10, the 11 children are the first 10 parcels plus the "show more" item at
        // index 10.
        assertEquals(11, adapter.getChildrenCount(parcels));
        assertTrue(adapter.getChild(parcels, 10) instanceof SearchMoreButtonModel);

        click(results, parcels, 10);
        // Clicking "show more" asks with skip=10. Exactly 12 children means the two remaining
        // parcels were added and the "show more" item is gone, since 13 would remain otherwise.
        idle(() -> adapter.getChildrenCount(parcels) == 12);
        assertTrue(stand.server.requests().toString(), requests().anyMatch(r -> r.startsWith("GET /api/features/1?") && r.contains("skip=10")));
        assertEquals("77:01:0001001:12", adapter.getChild(parcels, 11).getCadastreNumber());

        assertEquals("77:01:0001001:1", adapter.getChild(parcels, 0).getCadastreNumber());
        click(results, parcels, 0);
        // Opening a result is done once the search fragment is removed and the panel's number
        // field contains the parcel's number.
        idle(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment) == null
                && main.findViewById(R.id.frg_page_cadastre_number) != null
                && ((EditText) main.findViewById(R.id.frg_page_cadastre_number)).getText().toString().contains("77:01:0001001:1"));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment));

        // the search again, in the same start (the app keeps its settings in statics)
        main.findViewById(R.id.frg_map_search_view).performClick();
        search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment);
        // The same activity and its state carry on, so this search follows the parcel search
        // above.
        addressFlatNothingFoundErrorAndBack(main, search);
    }

    private void addressFlatNothingFoundErrorAndBack(MainActivity main, SearchFragment search) throws Exception {
        SearchView box = search.getView().findViewById(R.id.frg_search_view);
        TextView message = search.getView().findViewById(R.id.frg_search_message);
        SearchExpandableAdapter adapter = (SearchExpandableAdapter) search.getSearchContentExpandableGroupsListView().getExpandableListAdapter();

        // address words: parcels 1-6 are on Тверская, less than a page, so no "show more"
        box.setQuery("Тверская", true);
        idle(() -> adapter.getGroupCount() > 0);
        int parcels = group(adapter, "parcel");
        assertEquals(6, adapter.getChildrenCount(parcels));
        assertFalse(adapter.getChild(parcels, 5) instanceof SearchMoreButtonModel);

        box.setQuery("Нигдешняя", true);
        // A query with no match shows the nothing_found message and clears every group.
        idle(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.nothing_found), message.getText().toString());
        assertEquals(0, adapter.getGroupCount());

        // a flat's full number: the object-info search finds it
        box.setQuery("77:01:0001001:1050", true);
        idle(() -> adapter.getGroupCount() > 0);
        // Only one group is expected here, so its first child is the flat found by its full
        // number.
        assertEquals("flat", adapter.getChild(0, 0).getCadastreTypeKey());
        assertEquals("77:01:0001001:1050", adapter.getChild(0, 0).getCadastreNumber());

        // no server answers: the error text
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Utilities.SERVER_URL_KEY, "http://127.0.0.1:9").commit();
        box.setQuery("Петровка", true);
        // The wait needs the error text itself, because the message may still be visible with
        // nothing_found from the earlier query.
        idle(() -> message.getVisibility() == View.VISIBLE && message.getText().toString().equals(main.getString(R.string.request_error)));

        search.getView().findViewById(R.id.frg_search_back).performClick();
        // The back button closes the search, which removes the fragment from its container.
        idle(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment) == null);
    }

    @Test
    public void whichTypesANumberIsTriedFor() {
        // A flat is tried only for a complete four-part number. A trailing colon, three parts,
        // words or an empty string are refused.
        assertTrue(validate(type("flat"), "77:01:0001001:1050"));
        assertFalse(validate(type("flat"), "77:01:0001001:"));
        assertFalse(validate(type("flat"), "77:01:0001001"));
        assertFalse(validate(type("flat"), "Тверская 1"));
        assertFalse(validate(type("flat"), ""));
        // A quarter takes exactly three parts and refuses a fourth. District and okrug take two
        // parts and one part, and zouit takes a dotted number.
        assertTrue(validate(type("kvartal"), "77:01:0001001"));
        assertFalse(validate(type("kvartal"), "77:01:0001001:1"));
        assertTrue(validate(type("rayon"), "77:01"));
        assertTrue(validate(type("okrug"), "77"));
        assertTrue(validate(type("zouit"), "77.01.2.34"));
    }

    private static CadastreType type(String key) {
        // Gson fills only the "type" field from this JSON, so every other field of the
        // CadastreType stays at its default.
        return new Gson().fromJson("{\"type\":\"" + key + "\"}", CadastreType.class);
    }

    private Stream<String> requests() {
        // Each recorded request is decoded as UTF-8 before it is matched.
        return stand.server.requests().stream().map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8));
    }

    /**
     * A group is identified by the type key of its first child. This assumes no group is empty,
     * and it throws AssertionError when no group matches.
     */
    private static int group(SearchExpandableAdapter adapter, String type) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (type.equals(adapter.getChild(g, 0).getCadastreTypeKey())) {
                return g;
            }
        }
        throw new AssertionError("no group " + type);
    }

    private static void click(ExpandableListView list, int group, int child) {
        // performItemClick takes a position in the flattened list, so the group and child are
        // packed first and then mapped to that position; the view is null and the id is 0.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }

    /**
     * Up to 400 rounds of running the main looper and checking the condition, with a 25 ms sleep
     * between rounds, which is about 10 s of sleeping before "timed out".
     */
    public static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
