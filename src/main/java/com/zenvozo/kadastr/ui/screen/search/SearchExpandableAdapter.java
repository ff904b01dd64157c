/*
 * Feeds search results into an expandable list: each group is a FeatureResultModel, and its
 * CadastreFeature list supplies the child rows, which show a cadastre number, a short type, an
 * address and a favorite toggle. setData drops null and empty groups and appends a
 * SearchMoreButtonModel marker to any group holding at least a full page of results; getChildView
 * draws that marker as a "show more" row instead of a feature. Favorite state comes from one Realm
 * query over FavoriteItem, made in the constructor and narrowed per row by cadastre number.
 * addToFavorites creates, deletes or restores a favorite inside a Realm transaction, then calls
 * notifyDataSetChanged so the rows redraw their icons.
 */
package com.zenvozo.kadastr.ui.screen.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.SearchMoreButtonModel;
import com.zenvozo.kadastr.core.manager.QueryUtils;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.info.CadastreType;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.zenvozo.kadastr.ui.Activity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ids are plain positions: a group id is its index, and a child id is its index within its group,
 * so the same child id occurs in every group.
 */
public class SearchExpandableAdapter extends BaseExpandableListAdapter {

	//region ================ Variables ====================================================================================================
    private SearchFragment searchFragment;
    private LayoutInflater inflater;
	// data source
	private List<FeatureResultModel> groups;
    private Realm realm;
    /**
     * Holds all FavoriteItem records; getChildView narrows this result per row instead of querying
     * the Realm from scratch.
     */
    private RealmResults realmResults;
	//endregion
    //region ================ Constructor ==================================================================================================
    public SearchExpandableAdapter(SearchFragment searchFragment, List<FeatureResultModel> groups, Realm realm) {
        this.groups = new ArrayList<>();

        this.searchFragment = searchFragment;

        this.realm = realm;
        // The list is stored as given, so the empty-group filtering and the "show more" marker
        // only apply after setData is called.
        this.groups = groups;
        realmResults = realm.where(FavoriteItem.class).findAll();
        // The fragment's activity must already be available when the adapter is built, or the
        // inflater cannot be obtained.
        inflater = (LayoutInflater) this.searchFragment.getCastActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //endregion
    //region ================ BaseExpandableListAdapter implementation =============================================================================
    //region |||||||||||||| Data |||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	public void setData(List<FeatureResultModel> groupes) {
	    // A null argument keeps the current groups; otherwise a fresh list replaces them. The
	    // adapter is not notified here, so the caller has to refresh the list.
	    if(groupes != null) {
            groups = new ArrayList<>();
            for(int i = 0; i< groupes.size(); i++){
                if(groupes.get(i) != null){
                    List<CadastreFeature> cadastreFeatures = groupes.get(i).getCadastreFeatures();
                    // Skipping empty groups keeps the get(0) calls in getGroupCadastreType,
                    // getGroupView and getData valid.
                    if(!cadastreFeatures.isEmpty()) {
                        int cadastreFeaturesSize = cadastreFeatures.size();
                        // a full page of results gets a trailing "show more" entry
                        if (cadastreFeaturesSize >= QueryUtils.Companion.getLIMIT()) {
                            // Passing the same list in again does not add a second marker.
                            if (!(cadastreFeatures.get(cadastreFeaturesSize-1) instanceof SearchMoreButtonModel)) {
                                cadastreFeatures.add(new SearchMoreButtonModel());
                            }
                        }
                        groups.add(groupes.get(i));
                    }
                }
            }
        }
	}

	public CadastreType getGroupCadastreType(int groupPosition) {
        // The group's type is read from its first child, so this expects a non-empty group.
        return getGroup(groupPosition).getCadastreFeatures().get(0).getCadastreType();
    }

    public void clearData(){
	    groups = new ArrayList<>();
    }
	//endregion
	//region |||||||||||||| Getters |||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count includes a trailing "show more" marker when one was added.
		return groups.get(groupPosition).getCadastreFeatures().size();
	}

	@Override
	public FeatureResultModel getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public CadastreFeature getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getCadastreFeatures().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	//endregion
	//region |||||||||||||| Views |||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.lst_search_item_group, null);
        }
        // Every group whose header is drawn is expanded again, so result sections stay open
        // whenever they are redrawn.
        searchFragment.getSearchContentExpandableGroupsListView().expandGroup(groupPosition);
		TextView txtCaption = (TextView) convertView.findViewById(R.id.lst_layers_item_group_txt_caption);
        // For an empty group the caption is not set, so a recycled view keeps the text it had
        // before.
        if (!groups.get(groupPosition).getCadastreFeatures().isEmpty()){
            txtCaption.setText(FeatureParser.getSectionString(groups.get(groupPosition).getCadastreFeatures().get(0)));
        }
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.lst_search_item, null);
        }
        final CadastreFeature feature = groups.get(groupPosition).getCadastreFeatures().get(childPosition);
        // For the marker row the feature is the SearchMoreButtonModel itself; its lookup result
        // goes unused because the favorite button is hidden below.
        final  FavoriteItem favoriteItem = (FavoriteItem) realmResults.where().equalTo("cadastreNumber", feature.getCadastreNumber()).findFirst();

        TextView txtFeature = (TextView) convertView.findViewById(R.id.lst_objects_item_txt_feature);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.lst_objects_item_txt_address);
        TextView showMoreResults = (TextView) convertView.findViewById(R.id.lst_objects_item_show_more_results);
        ImageView btnFavorites = (ImageView) convertView.findViewById(R.id.lst_objects_item_favorites);
        // The listener is set again on every bind so that a recycled view acts on this row's
        // feature and favorite, not on those of the row it last showed.
        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavorites(favoriteItem, feature);
            }
        });
        // A favorite that is marked deleted is drawn as not favorite, the same as a missing
        // record.
        if (favoriteItem == null || FavoritesParser.isFavoriteDeleted(favoriteItem)) {
            btnFavorites.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite));
        } else {
            btnFavorites.setImageDrawable(ADE.getDrawable(R.drawable.img_identify_favorite_on));
        }

        // This is the same object as feature, and it is checked here to choose the row layout.
        Object childObject = getChild(groupPosition, childPosition);
        if (childObject instanceof SearchMoreButtonModel) {
            btnFavorites.setVisibility(View.GONE);
            txtAddress.setVisibility(View.GONE);
            txtFeature.setVisibility(View.GONE);
            showMoreResults.setVisibility(View.VISIBLE);
        } else {
            txtAddress.setVisibility(View.VISIBLE);
            txtFeature.setVisibility(View.VISIBLE);
            btnFavorites.setVisibility(View.VISIBLE);
            showMoreResults.setVisibility(View.GONE);

            // An asterisk after the number marks a feature whose coordinates are empty.
            String flag = feature.getCoordinatesAreEmpty() ? "*" : "";
            txtFeature.setText(Html.fromHtml("<font color=#4187B3>" + feature.getCadastreNumber() + "</font>" + "<font color=#FF6633>" + flag + "</font>" + " <font color=#333333>" + FeatureParser.getShortTypeString(feature) + "</font>"));
            String address = feature.getAddress();
            txtAddress.setText(address);
            // Only an exactly empty address hides the line; a null address keeps it visible with
            // no text.
            if ("".equals(address)) {
                txtAddress.setVisibility(View.GONE);
            }
        }


		return convertView;
	}

    /**
     * Handles three cases in one transaction. With no record, it creates a favorite and loads the
     * full info and geometry from the server. With an active record, it deletes the favorite and
     * logs two removal events. With a record marked deleted, it clears the flag and syncs with the
     * cloud.
     */
    public void addToFavorites(final FavoriteItem favoriteItem, final CadastreFeature feature){

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Bundle bundle = new Bundle();
                bundle.putString("cadastre_number", feature.getCadastreNumber());
                bundle.putString("type", feature.getCadastreTypeKey());
                if (favoriteItem == null) {
                    Activity castActivity = searchFragment.getCastActivity();

                    // The add event is logged only when the host activity is a MainActivity.
                    if(castActivity != null && castActivity instanceof MainActivity) {
                        ((MainActivity) castActivity).getFirebaseAnalytics().logEvent("search_add_item_to_favorites", bundle);
                    }

                    FavoritesParser.createFavoriteFromFeature(feature, searchFragment.getCastActivity());
                    notifyDataSetChanged();
                    feature.getFullInfoSource().serverLoad(false, null);
                    feature.getGeometrySource().serverLoad(false, null);
                } else {
                    if (!FavoritesParser.isFavoriteDeleted(favoriteItem)) {
                        FavoritesParser.deleteFavorite(favoriteItem, searchFragment.getCastActivity());
                        notifyDataSetChanged();
                        searchFragment.getCastActivity().getFirebaseAnalytics().logEvent("search_remove_item_from_favorite", bundle);
                        searchFragment.getCastActivity().getFirebaseAnalytics().logEvent("favorites_remove_item", bundle);
                    } else {
                        FavoritesUserData favoritesUserData = favoriteItem.getFavoritesUserData();
                        if (favoritesUserData == null) {
                            // Realm only allows createObject inside a transaction, which
                            // executeTransaction provides here; the new user data starts with no
                            // caption.
                            favoritesUserData = realm.createObject(FavoritesUserData.class);
                            favoritesUserData.setCaption(null);
                            favoriteItem.setFavoritesUserData(favoritesUserData);
                        }
                        favoritesUserData.setDeleted(false);
                        // The fresh update time goes with the cleared deleted flag before the
                        // cloud sync runs.
                        favoritesUserData.setUpdateTime(new Date());
                        FavoritesParser.synchronizeWithCloud(searchFragment.getCastActivity());
                        notifyDataSetChanged();
                    }
                }

            }
        });
    }

	//endregion
	//region ================ Intarface listeners =================================================================================================
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, including the "show more" row, so its clicks reach the list's
		// child click handling.
		return true;
	}
	//endregion

	//region |||||||||||||||| Публичные методы ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	public List<FeatureResultModel> getAllGroups() {
		// Returns the adapter's own list, not a copy, so changes made by the caller show up in the
		// adapter.
		return groups;
	}

    /**
     * Collects the children of every group whose first feature has the given type key. This
     * includes any trailing "show more" marker, because whole group lists are added.
     */
    public List<CadastreFeature> getData(CadastreType cadastreType) {
        List<CadastreFeature> result = new ArrayList<>();
        for (int i = 0; i<groups.size(); i++) {
            List<CadastreFeature> cadastreFeatures = groups.get(i).getCadastreFeatures();
            if (TextUtils.equals(cadastreFeatures.get(0).getCadastreTypeKey(), cadastreType.getType())) {
                result.addAll(cadastreFeatures);
            }
        }
        return result;
    }



	//endregion

}
//endregion
