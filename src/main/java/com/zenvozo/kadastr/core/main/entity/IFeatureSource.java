package com.zenvozo.kadastr.core.main.entity;

/**
 * What a CadastreFeature is built from: a PKK feature, a favorite or loaded full info.
 */
public interface IFeatureSource {

    String getFeatureSourceCadastreNumber();

    String getFeatureSourceCaption();

    String getFeatureSourceAddress();

    GeoObjectLoader getFeatureSourceGeoObjectLoader();

    boolean getFeatureSourceIsLatest();
}
