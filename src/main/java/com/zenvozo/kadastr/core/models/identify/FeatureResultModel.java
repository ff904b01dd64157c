package com.zenvozo.kadastr.core.models.identify;

import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of found objects: the PKK features of a response, or cadastre features set directly.
 */
public class FeatureResultModel implements Serializable {

    // Set directly, or built from the PKK features on first use; never parsed.
    private transient List<CadastreFeature> cadastreFeatures;

    /**
     * The PKK features of the response; none here.
     */
    public List<Feature> getPKKFeatures() {
        return null;
    }

    public List<CadastreFeature> getCadastreFeatures() {
        if (cadastreFeatures == null) {
            cadastreFeatures = new ArrayList<>();
            List<Feature> features = getPKKFeatures();
            if (features != null)
                for (Feature feature : features)
                    cadastreFeatures.add(new CadastreFeature(feature));
        }
        return cadastreFeatures;
    }

    public void setCadastreFeatures(List<CadastreFeature> cadastreFeatures) {
        this.cadastreFeatures = cadastreFeatures;
    }

    public void setFeature(CadastreFeature feature) {
        cadastreFeatures = new ArrayList<>();
        cadastreFeatures.add(feature);
    }

    /**
     * The cadastre features, or else the PKK features.
     */
    public List<?> getFeatures(boolean cadastre) {
        return cadastre ? getCadastreFeatures() : getPKKFeatures();
    }
}
