package com.zenvozo.kadastr.ui.screen.main.panel;

import com.zenvozo.ade.core.Result;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel;

import java.util.ArrayList;

/**
 * Receives identify results, from the local favourites (isCache) or from the server.
 */
public interface IdentifyListener {
    void onIdentify(Result<ArrayList<FeatureResultModel>> result, GeoPoint point, boolean isCache);
}
