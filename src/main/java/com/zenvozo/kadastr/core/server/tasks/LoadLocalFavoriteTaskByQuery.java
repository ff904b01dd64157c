/*
 * Abstract background task that reads a query as a favorite cadastre number and turns it into a
 * one-item result list for subclasses.
 */
package com.zenvozo.kadastr.core.server.tasks;

import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import java.util.ArrayList;

public abstract class LoadLocalFavoriteTaskByQuery extends Task<Void, Void, Result<ArrayList<FeatureResultModel>>> {
    private final String query;

    public LoadLocalFavoriteTaskByQuery(MainActivity activity, String query) {
        super(activity.getDisposeHelper());
        this.query = query;
    }

    @Override
    protected Result<ArrayList<FeatureResultModel>> onBackground(Void... params) throws InterruptedException {
        ArrayList<FeatureResultModel> results = new ArrayList<>();

        // A LoadFeaturesResult serves as the model that holds the single feature.
        FeatureResultModel featureResultModel = new LoadFeaturesResult();
        CadastreFeature cadastreFeature = FavoritesParser.createFeatureFromFavoriteCadastreNumber(query);

        // When no matching favorite is found, the task returns null instead of a Result, so
        // handlers must check for null.
        if (cadastreFeature == null) {
            return null;
        }

        featureResultModel.setFeature(cadastreFeature);
        results.add(featureResultModel);

        return new Result<>(results);
    }
}
