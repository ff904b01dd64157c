/*
 * Abstract background task that finds locally saved favorites at a map point and scale through
 * IdentifyTask.favoriteIdentify, and wraps them in a Result for subclasses. It is tied to the
 * activity's dispose helper through Task's constructor.
 */
package com.zenvozo.kadastr.core.server.tasks;

import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.manager.SettingsManager;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.models.identify.info.Kadastrru;
import com.zenvozo.kadastr.core.utils.FeatureParser;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import java.util.ArrayList;

public abstract class LoadLocalFavoriteTaskByGeoPoint extends Task<Void, Void, Result<ArrayList<FeatureResultModel>>> {
    private final GeoPoint geoPoint;
    private final double scale;
    /**
     * Shared by all instances and filled by getIdentify from SettingsManager when first needed;
     * being public and static, other code can also set or clear it.
     */
    public static Kadastrru identify;

    public LoadLocalFavoriteTaskByGeoPoint(MainActivity activity, GeoPoint geoPoint, double scale) {
        super(activity.getDisposeHelper());
        this.geoPoint = geoPoint;
        this.scale = scale;
    }

    @Override
    protected Result<ArrayList<FeatureResultModel>> onBackground(Void... params) throws InterruptedException {
        // The list from favoriteIdentify is wrapped unchanged, and an exception from the lookup is
        // not caught here.
        ArrayList<FeatureResultModel> results = IdentifyTask.Companion.favoriteIdentify(geoPoint, scale);

        return new Result<>(results);
    }

    private void addItemWithSorting(ArrayList<LoadFeaturesResult> allResults, CadastreFeature feature) {
        int len = allResults.size();

        if (allResults.isEmpty()) {
            LoadFeaturesResult loadFeaturesResult = new LoadFeaturesResult();
            loadFeaturesResult.setFeature(feature);
            allResults.add(loadFeaturesResult);

            return;
        }

        for (int i = 0; i < len; i++) {
            LoadFeaturesResult r = allResults.get(i);

            CadastreFeature cf = r.getCadastreFeatures().get(0);
            LoadFeaturesResult loadFeaturesResult = new LoadFeaturesResult();

            if (FeatureParser.getFeatureOrder(cf) >= FeatureParser.getFeatureOrder(feature)) {
                loadFeaturesResult.setFeature(feature);

                if (i == 0) {
                    allResults.add(0, loadFeaturesResult);
                } else if (i == allResults.size() - 1) {
                    allResults.add(loadFeaturesResult);
                } else {
                    allResults.add(i - 1, loadFeaturesResult);
                }
            }
        }
    }

    /**
     * Returns the cached settings, reading them only while the shared field is still null.
     */
    private Kadastrru getIdentify() {
        if (identify == null) {
            identify = SettingsManager.getWorkingIdentify().getKadastrru();
        }

        return identify;
    }
}
