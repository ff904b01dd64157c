/*
 * Lists the saved favourites. Each one is read from the default Realm and turned into a cadastre
 * feature by its cadastre number. The Realm opened when the views are ready stays open for the
 * adapter and is closed in onDestroyView, so those two steps must stay paired. Tapping a row
 * closes this fragment and runs an identify action for that feature on the map fragment.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.manager.ActionManager;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.search.ContentListAdapter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites: a tap shows one on the map and in the panel, the star removes or restores it.
 */
@Layout(layoutName = "frg_favorites")
public class FavoritesFragment extends Fragment<MainActivity> {

    private ListView listView;
    private Realm realm;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        listView = findViewById(R.id.frg_favorites_list);
        // With no rows, the placeholder view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.frg_favorites_empty));
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // deleted favourites give no feature
        List<CadastreFeature> features = new ArrayList<>();
        for (FavoriteItem item : realm.where(FavoriteItem.class).findAll()) {
            CadastreFeature feature = FavoritesParser.createFeatureFromFavoriteCadastreNumber(item.getCadastreNumber());
            if (feature != null) {
                features.add(feature);
            }
        }
        // The adapter receives this open Realm, which onDestroyView closes.
        listView.setAdapter(new ContentListAdapter(this, features, realm));
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_favorites_back).setOnClickListener(v -> close());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's item is cast to a feature, so its items must be the features passed
            // in.
            CadastreFeature feature = (CadastreFeature) parent.getItemAtPosition(position);
            close();
            getCastActivity().getMapFragment().runAction(new ActionManager().createAction(ActionManager.ActionType.IDENTIFY, feature, true), null);
        });
    }

    private void close() {
        // The back button and a row tap both dismiss this screen by removing the fragment through
        // the activity's fragment manager.
        getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }
}
