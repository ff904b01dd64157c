/*
 * A CadastreFeature built from an empty Feature, so it carries no parcel data of its own.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.core.models.identify.compounds.Feature

class SearchMoreButtonModel : CadastreFeature(Feature())
