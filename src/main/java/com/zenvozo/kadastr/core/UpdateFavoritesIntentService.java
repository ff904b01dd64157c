package com.zenvozo.kadastr.core;

import android.app.IntentService;
import android.content.Intent;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.main.entity.FullInfoSource;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.main.service.FeatureFullInfoService;
import com.zenvozo.kadastr.core.manager.GeometryLoader;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelFragment;
import com.zenvozo.kadastr.ui.screen.main.panel.PanelPager;

import io.realm.Realm;

/**
 * Refreshes one stale favorite per intent: its full info and geometry are loaded again from the
 * server and written into the favorite, then an open panel is told to reload the object.
 */
public class UpdateFavoritesIntentService extends IntentService {

    public static final String FEATURE_INTENT_KEY = "feature_intent_key" + UpdateFavoritesIntentService.class.getName();

    public UpdateFavoritesIntentService() {
        super("UpdateFavoritesIntentService");
    }

    /**
     * Runs on the service's own thread, so the loads block here. A deleted favorite comes without
     * a feature, and one whose full info can't be loaded stays stale until the next start.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        CadastreFeature feature = intent == null ? null : (CadastreFeature) intent.getSerializableExtra(FEATURE_INTENT_KEY);
        if (feature == null)
            return;

        FullInfoSource source = feature.getFullInfoSource();
        FeatureFullInfo fullInfo = null;
        Geometry geometry = null;
        try {
            String id = source.getCadastre_ID_or_Number();
            if (id != null && !id.isEmpty())
                fullInfo = new FeatureFullInfoService().loadInfoSync(id, source.getCadastreType());
            geometry = GeometryLoader.getGeometry(feature.getPkkID(), feature.getCadastreTypeKey(), feature.getExtent(), null);
        } catch (Exception e) {
        }
        if (fullInfo == null)
            return;
        // updateFavorites stores the full info that the server loader holds.
        source.getServerLoader().apply(fullInfo);

        Realm realm = Realm.getDefaultInstance();
        FavoriteItem item = FavoriteService.Companion.GetFavoriteItemByFeature(realm, feature);
        if (item != null) {
            FavoritesParser.updateFavorites(item, feature);
            // the server's number, address, type, extent and centre, as after any full info load
            new FavoriteService().tryUpdateFullInfo(feature.getCadastreNumber(), fullInfo);
            if (geometry != null)
                FavoritesParser.updateFavoriteGeometry(item, geometry);
        }
        realm.close();

        Intent updateIntent = new Intent(PanelFragment.UPDATE_FEATURE_ACTION);
        updateIntent.putExtra(PanelPager.FEATURE_INTENT_KEY, feature);
        sendBroadcast(updateIntent);
    }
}
