/*
 * A feature result model whose getPKKFeatures returns its private results list, which starts as
 * null.
 */
package com.zenvozo.kadastr.core.models.identify

import com.zenvozo.kadastr.core.models.identify.compounds.Feature

class IdentifyResultModel : FeatureResultModel() {
    private var results: List<Feature>? = null
    override fun getPKKFeatures(): List<Feature>? {
        return results
    }
}
