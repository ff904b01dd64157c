/*
 * Runs the search screen over the map. Typing filters saved past queries into a suggestion list;
 * submitting stores the query, clears the results and starts a SearchTask whose grouped results
 * fill the expandable list. Every request goes through run, which cancels any earlier task first.
 * A tap on a group's "show more" row fetches the next page for that cadastre type only, and a tap
 * on a feature closes the screen and has the map run an identify action. The Realm opened with the
 * views is handed to the adapter and closed when the views are destroyed.
 */
package com.zenvozo.kadastr.ui.screen.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.SearchMoreButtonModel;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.manager.QueryUtils;
import com.zenvozo.kadastr.core.manager.SearchSuggestionManager;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.server.tasks.SearchTask;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Search by cadastral number or address over the map: past queries as suggestions, results grouped
 * by cadastre type, a "show more" row for a full page, a tap shows the object in the panel.
 */
@Layout(layoutName = "frg_search")
public class SearchFragment extends Fragment<MainActivity> {

    private SearchView searchView;
    private ListView suggestionsListView;
    private ExpandableListView resultsListView;
    private ProgressBar progressBar;
    private TextView messageTextView;
    private SearchExpandableAdapter adapter;
    private SearchSuggestionManager suggestionManager;
    private SearchTask searchTask;
    // The task holds its listener weakly.
    private SearchTask.IListener searchListener;
    /**
     * The last submitted query, trimmed, and null until the first search; showMore reuses it, so
     * later pages follow the submitted text, not the text being typed.
     */
    private String query;
    /**
     * Opened in onPostFindViews and closed in onDestroyView; the adapter holds this same instance.
     */
    private Realm realm;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        searchView = findViewById(R.id.frg_search_view);
        suggestionsListView = findViewById(R.id.frg_search_suggestions);
        resultsListView = findViewById(R.id.frg_search_results);
        progressBar = findViewById(R.id.frg_search_progress);
        messageTextView = findViewById(R.id.frg_search_message);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        realm = Realm.getDefaultInstance();
        suggestionManager = new SearchSuggestionManager();
        adapter = new SearchExpandableAdapter(this, new ArrayList<>(), realm);
        resultsListView.setAdapter(adapter);
        // Suggestions show before anything is typed, since query is still null and so is never
        // equal to the text.
        showSuggestions("");
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_search_back).setOnClickListener(v -> close());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                showSuggestions(text);
                return true;
            }
        });
        // Picking a suggestion puts it in the box and submits it, which reaches search through
        // onQueryTextSubmit.
        suggestionsListView.setOnItemClickListener((parent, view, position, id) ->
                searchView.setQuery((String) parent.getItemAtPosition(position), true));
        resultsListView.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            CadastreFeature feature = adapter.getChild(groupPosition, childPosition);
            // The "show more" row is a SearchMoreButtonModel among the children; tapping it loads
            // more instead of identifying.
            if (feature instanceof SearchMoreButtonModel) {
                showMore(groupPosition);
            } else {
                close();
                // The map fragment belongs to the activity, so it runs the action after this
                // screen is removed.
                getCastActivity().getMapFragment().runAction(new ActionManager().createAction(ActionManager.ActionType.IDENTIFY, feature, true), null);
            }
            return true;
        });
    }

    public ExpandableListView getSearchContentExpandableGroupsListView() {
        return resultsListView;
    }

    // Past queries that start with the text, over the results while a new query is typed.
    private void showSuggestions(String text) {
        suggestionsListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, suggestionManager.getAllFiltered(text)));
        // The list hides when the text equals the submitted query, as it does right after a
        // search, and shows for any other text.
        suggestionsListView.setVisibility(text.equals(query) ? View.GONE : View.VISIBLE);
    }

    private void search(String text) {
        // Blank input sends nothing; surrounding spaces are cut before the query is stored and
        // sent.
        if (text.trim().isEmpty()) {
            return;
        }
        query = text.trim();
        suggestionManager.put(query);
        searchView.clearFocus();
        // Old results are cleared before the request, so they never sit beside an error for the
        // new query.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        suggestionsListView.setVisibility(View.GONE);
        run(null, 0, result -> {
            if (result.isError()) {
                // Both messages are set here but shown only when no group arrived; after an error
                // the list stays empty, because it was cleared before the request.
                messageTextView.setText(R.string.request_error);
            } else {
                adapter.setData(result.getData());
                messageTextView.setText(R.string.nothing_found);
            }
            messageTextView.setVisibility(adapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        });
    }

    // The next page of one cadastre type goes under its group, with a new "show more" row if full.
    private void showMore(int groupPosition) {
        CadastreType type = adapter.getGroupCadastreType(groupPosition);
        List<CadastreFeature> features = adapter.getGroup(groupPosition).getCadastreFeatures();
        // The tapped row is the group's last child. Removing it leaves only real features, and
        // their count is the skip: 20 shown features ask with skip 20.
        features.remove(features.size() - 1);
        adapter.notifyDataSetChanged();
        run(type, features.size(), result -> {
            int added = 0;
            if (!result.isError()) {
                for (FeatureResultModel model : result.getData()) {
                    for (CadastreFeature feature : model.getCadastreFeatures()) {
                        // Results can hold other types and rows already shown, so only new
                        // features of this group's type are added, matched by cadastral number.
                        if (type.getType().equals(feature.getCadastreTypeKey()) && !contains(features, feature)) {
                            features.add(feature);
                            added++;
                        }
                    }
                }
            }
            // A page that adds at least LIMIT features may have more behind it, so a new last row
            // offers them; fewer features, or an error, leaves the group without the row.
            if (added >= QueryUtils.Companion.getLIMIT()) {
                features.add(new SearchMoreButtonModel());
            }
            adapter.notifyDataSetChanged();
        });
    }

    private static boolean contains(List<CadastreFeature> features, CadastreFeature feature) {
        for (CadastreFeature f : features) {
            // A feature without a number never matches, so it is always treated as new.
            if (f.getCadastreNumber() != null && f.getCadastreNumber().equals(feature.getCadastreNumber())) {
                return true;
            }
        }
        return false;
    }

    private void run(CadastreType type, int skip, SearchTask.IListener listener) {
        if (searchTask != null) {
            // Any earlier task is cancelled first; replacing searchListener below drops the only
            // strong reference to the old listener.
            searchTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.GONE);
        searchListener = result -> {
            // The result may arrive after the fragment is removed; no view is touched then.
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            listener.onPostExecute(result);
        };
        searchTask = new SearchTask(searchListener);
        // search passes a null type with skip 0; showMore passes its group's type and the count
        // already shown.
        searchTask.execute(query, type, skip);
    }

    private void close() {
        // The keyboard from the search box is hidden before the fragment goes.
        getCastActivity().getKeyboardUtils().hide();
        getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        // The task is cancelled before the Realm given to the adapter is closed.
        if (searchTask != null) {
            searchTask.cancel();
        }
        realm.close();
        super.onDestroyView();
    }
}
