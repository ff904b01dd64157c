/*
 * Backs the search results list of cadastre features. Each row shows a coloured HTML caption with
 * the short type, the address, and a favourite star. The star's state comes from Realm
 * FavoriteItem records queried once in the constructor and filtered per row by cadastre number.
 * Tapping the star adds or removes the favourite inside a Realm transaction and then redraws the
 * list. addData appends further result pages without duplicates while keeping a running count of
 * everything received.
 */
package com.zenvozo.kadastr.ui.screen.search;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.adapter.BaseAdapter;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends BaseAdapter {

    /**
     * This starts as the caller's list and is appended to in place. clearData swaps in a new list,
     * after which the caller's list is no longer touched.
     */
    protected List<CadastreFeature> features;
    protected Realm realm;
    private LayoutInflater inflater;
    /**
     * This counts every feature received, including duplicates that were dropped, so it can exceed
     * getCount(). For example, two pages of 20 with 3 repeats give 40 here but only 37 rows.
     */
    private int requestFeatureCount;
    private RealmResults realmResults;
    private Fragment searchFragment;

    public ContentListAdapter(Fragment searchFragment, List<CadastreFeature> features, Realm realm) {
        this.features = features;
        this.inflater = LayoutInflater.from(searchFragment.getContext());
        this.realm = realm;
        // All favourites are queried once, and each row narrows this result with its own cadastre
        // number.
        this.realmResults = realm.where(FavoriteItem.class).findAll();
        this.searchFragment = searchFragment;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    public int getRequestFeatureCount() {
        return requestFeatureCount;
    }

    public void addData(List<CadastreFeature> data) {
        requestFeatureCount += data.size();
        for (int i = 0; i < data.size(); i++) {
            // Duplicates are detected with contains, so they are judged by CadastreFeature.equals.
            // The scan is linear for each incoming item.
            if (!features.contains(data.get(i))) {
                features.add(data.get(i));
            }
        }
    }

    public void clearData() {
        // Only the list is replaced; requestFeatureCount keeps its running total.
        features = new ArrayList<>();
    }

    @Override
    public CadastreFeature getItem(int position) {
        return features.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rootView;

        // A new row stores its views in a ViewHolder set as the tag. A recycled row reuses that
        // holder instead of looking up the views again.
        if (convertView == null) {
            holder = new ViewHolder();
            rootView = inflater.inflate(R.layout.lst_search_item, parent, false);

            holder.cadastreNumber = (TextView) rootView.findViewById(R.id.lst_objects_item_txt_feature);
            holder.cadastreAdress = (TextView) rootView.findViewById(R.id.lst_objects_item_txt_address);
            holder.addToFavoritesButton = (ImageView) rootView.findViewById(R.id.lst_objects_item_favorites);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder) rootView.getTag();
        }

        final CadastreFeature feature = getItem(position);
        final FavoriteItem favoriteItem = (FavoriteItem) realmResults.where().equalTo("cadastreNumber", feature.getCadastreNumber()).findFirst();

        // A record flagged as deleted counts as not a favourite, so its star is drawn off just as
        // if no record existed.
        if (favoriteItem != null && !favoriteItem.getFavoritesUserData().getDeleted()) {
            holder.addToFavoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));
        } else {
            holder.addToFavoritesButton.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite));
        }

        // The listener is set on every bind so that a recycled row acts on its current feature and
        // favourite, not the ones it showed before.
        holder.addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavorites(favoriteItem, feature, position);
            }
        });

        // An orange asterisk marks a feature without coordinates. A null caption yields an empty
        // title, dropping the type text as well.
        String coordinatesAreEmpty = feature.getCoordinatesAreEmpty() ? "*" : "";
        String featureTitle = (feature.getCaption() != null) ? "<font color=#4187B3>" + feature.getCaption() + "</font><font color=#FF6633>" + coordinatesAreEmpty + "</font>" +
                " <font color=#333333>" + FeatureParser.getShortTypeString(feature) + "</font>" : "";
        holder.cadastreNumber.setText(Html.fromHtml(featureTitle));
        holder.cadastreAdress.setText((getItem(position)).getAddress());

        // Only an address exactly equal to "" is hidden. A null address keeps the row visible.
        if ("".equals((getItem(position)).getAddress())) {
            holder.cadastreAdress.setVisibility(View.GONE);
        } else {
            holder.cadastreAdress.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    public void addToFavorites(final FavoriteItem favoriteItem, final CadastreFeature feature, final int position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The bundle carries the cadastre number and type and is only used for the two
                // analytics events on removal.
                Bundle bundle = new Bundle();
                bundle.putString("cadastre_number", feature.getCadastreNumber());
                bundle.putString("type", feature.getCadastreTypeKey());
                // A missing or soft-deleted favourite is created; an active one is logged and then
                // deleted. Running inside executeTransaction puts any writes these helpers make on
                // this Realm into one transaction.
                if (favoriteItem == null || favoriteItem.getFavoritesUserData().getDeleted()) {
                    FavoritesParser.createFavoriteFromFeature(feature, (MainActivity) searchFragment.getCastActivity());
                } else {
                    ((MainActivity) searchFragment.getCastActivity()).getFirebaseAnalytics().logEvent("search_remove_item_from_favorite", bundle);
                    ((MainActivity) searchFragment.getCastActivity()).getFirebaseAnalytics().logEvent("favorites_remove_item", bundle);
                    FavoritesParser.deleteFavorite(favoriteItem, (MainActivity) searchFragment.getCastActivity());
                }
                // Redrawing makes getView query the favourites again, so the star reflects the
                // toggle just made.
                notifyDataSetChanged();
            }
        });
    }

    private class ViewHolder {
        TextView cadastreNumber;
        TextView cadastreAdress;
        ImageView addToFavoritesButton;
    }
}
