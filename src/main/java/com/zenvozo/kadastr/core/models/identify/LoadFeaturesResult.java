/*
 * Gson fills features from a search response; overriding getPKKFeatures lets the base class build
 * cadastre features from them.
 */
package com.zenvozo.kadastr.core.models.identify;

import com.zenvozo.kadastr.core.models.identify.compounds.Feature;

import java.util.List;

/**
 * A PKK search response: {"features":[...]}.
 */
public class LoadFeaturesResult extends FeatureResultModel {

    private List<Feature> features;

    @Override
    public List<Feature> getPKKFeatures() {
        return features;
    }
}
